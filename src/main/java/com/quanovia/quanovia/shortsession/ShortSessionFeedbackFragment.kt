/*
 * Hosts the short-session feedback composable in a fragment, passing it the player activity's
 * shared view model and logging an event when the fragment is created.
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

class ShortSessionFeedbackFragment : BaseFragment() {

	/**
	 * Activity-scoped, so the composable sees the same state the player activity holds.
	 */
	private val viewModel: PlayerActivityViewModel by activityViewModels()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Fires again if the fragment is recreated, for example after rotation.
		logScreenEvent()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val view = ComposeView(requireContext()).apply {
			setContent {
				ShortSessionFeedbackComposable(viewModel)
			}
		}

		return view
	}

	override fun getScreenName(): String? {
		return "short_session_feedback_screen"
	}

	private fun logScreenEvent() {
		EventUtils.logEvent("short_session_feedback")
	}

}
