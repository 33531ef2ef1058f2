/*
 * Renders PlayerControls, bound to the given view model, inside an existing ComposeView from
 * view-based code.
 */
package com.quanovia.quanovia.player

import androidx.compose.ui.platform.ComposeView

object PlayerControlsUtil {
    fun setContent(
        view: ComposeView,
        viewModel: PlayerActivityViewModel,
    ) {
        view.setContent {
            PlayerControls(
                viewModel = viewModel,
            )
        }
    }
}
