/*
 * Shows the player's unsupported-channel screen as Compose content inside a fragment, and records
 * a screen event when it is created. The view model is shared with the host activity, so the
 * composable works on the player's state and not on a copy owned by this fragment.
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

class UnsupportedChannelFragment : BaseFragment() {

    /**
     * Scoped to the hosting activity, so every fragment using activityViewModels in that activity
     * gets this same instance.
     */
    private val viewModel: PlayerActivityViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, not onCreateView, so a view rebuilt from the back stack does not log
        // the event again.
        logScreenEvent()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                UnsupportedChannelComposable(viewModel)
            }
        }
    }

    /**
     * A fixed screen name, separate from the event name logged on creation.
     */
    override fun getScreenName(): String {
        return "unsupported_channel_feedback_screen"
    }

    private fun logScreenEvent() {
        EventUtils.logEvent("unsupported_channel")
    }
}
