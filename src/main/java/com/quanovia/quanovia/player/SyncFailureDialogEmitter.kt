/*
 * Sends an offline error dialog event whose continue callback switches the screen back to the
 * plain player.
 */
package com.quanovia.quanovia.player

// Emits the ShowOfflineErrorDialog event
private class SyncFailureDialogEmitter(val viewModel: PlayerActivityViewModel) {
    suspend operator fun invoke() {
        viewModel._events.emit(
            PlayerActivityViewModel.PlayerViewModelEvent.ShowOfflineErrorDialog(
                //On Continue Playing Callback
                {
                    // Deferred: this runs only when the event's receiver invokes the callback, not
                    // during emit.
                    viewModel.setCurrentScreen(
                        StreamingActivityScreen.Player
                    )
                })
        )
    }
}
