/*
 * Shows the channel query screen as Compose UI inside a fragment, handing the composable the
 * activity-scoped player view model and logging a "channel_query" event when the fragment is
 * created.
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

class ChannelQueryFragment : BaseFragment() {

    /**
     * Scoped to the host activity, so the composable shares the same PlayerActivityViewModel
     * instance as the activity.
     */
    private val viewModel: PlayerActivityViewModel by activityViewModels()

    override fun getScreenName(): String = "channel_query_feedback_screen"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logged in onCreate rather than onCreateView, so returning from the back stack and
        // rebuilding the view does not log it again.
        logScreenEvent()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // No XML layout is inflated, so inflater and container go unused.
        return ComposeView(requireContext()).apply {
            setContent {
                ChannelQueryComposable(
                    viewModel = viewModel,
                )
            }
        }
    }

    private fun logScreenEvent() {
        EventUtils.logEvent(
            "channel_query",
        )
    }
}
