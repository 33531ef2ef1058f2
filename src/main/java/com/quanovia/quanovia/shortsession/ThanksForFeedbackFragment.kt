/*
 * Renders the post-feedback thank-you screen by hosting ThanksForFeedbackComposable in a
 * ComposeView, and logs an analytics event whenever the fragment instance is created.
 */
package com.quanovia.quanovia.shortsession

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import com.quanovia.quanovia.player.PlayerActivityViewModel
import com.quanovia.quanovia.ui.fragment.base.BaseFragment
import com.quanovia.quanovia.utils.EventUtils

/**
 * Compose-based screen shown after feedback has been submitted.
 * Shares the host activity's [PlayerActivityViewModel].
 */
class ThanksForFeedbackFragment : BaseFragment() {

    private val viewModel: PlayerActivityViewModel by activityViewModels()

    override fun getScreenName(): String = "thank_you_for_feedback_screen"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logging here rather than in onCreateView fires the event once per fragment instance,
        // including one recreated after a configuration change, but not when only the view is
        // rebuilt.
        logScreenEvent()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        // The composable receives the view model instance held by the activity.
        setContent { ThanksForFeedbackComposable(viewModel = viewModel) }
    }

    private fun logScreenEvent() {
        EventUtils.logEvent("thanks_for_feedback")
    }
}
