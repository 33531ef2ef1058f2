/*
 * Calls the header callback on each press down, before release, so even a cancelled tap still
 * triggers it.
 */
package com.quanovia.quanovia.ui.quicktune

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

class QuickTuneHeaderTapGestures(
    private val onBottomSheetHeaderClicked: () -> Unit
) {
    suspend operator fun invoke(scope: PointerInputScope) = scope.detectTapGestures(
        onPress = { onBottomSheetHeaderClicked() })
}
