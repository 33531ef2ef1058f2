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
 * Offered after an out-of-sync short session: scan again for a synced start, go back to listening
 * or close. Shares the host activity's [PlayerActivityViewModel].
 */
class KeepListeningFragment : BaseFragment() {

    private val viewModel: PlayerActivityViewModel by activityViewModels()

    override fun getScreenName(): String = "keep_listening_feedback_screen"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logScreenEvent()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent { ScanAgainToSyncComposable(viewModel = viewModel) }
    }

    private fun logScreenEvent() {
        EventUtils.logEvent("keep_listening")
    }
}
