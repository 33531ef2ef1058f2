/*
 * Hosts the Compose survey screen inside a fragment and records a survey analytics event when the
 * fragment is created.
 */
package com.quanovia.quanovia.survey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import com.quanovia.quanovia.player.PlayerActivityViewModel
import com.quanovia.quanovia.ui.fragment.base.BaseFragment
import com.quanovia.quanovia.utils.EventUtils

class SurveyFragment : BaseFragment() {

    /**
     * Scoped to the hosting activity, so the survey shares the activity's PlayerActivityViewModel
     * instance instead of getting its own.
     */
    private val viewModel: PlayerActivityViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logged in onCreate rather than onCreateView, so recreating only the view does not log
        // the event again.
        logScreenEvent()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent { SurveyScreen(viewModel) }
        }
    }

    override fun getScreenName(): String = "survey_screen"

    private fun logScreenEvent() {
        EventUtils.logEvent("survey")
    }
}
