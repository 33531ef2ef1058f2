@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package ir.gallania.multiplatform.wavyslider.material3

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.material3.SliderState
import androidx.compose.ui.geometry.Offset

/**
 * Press handler that forwards the pressed position to the slider state
 * (onPress is internal to material3, hence the file-level suppression).
 */
internal class SliderTapModifierLambda(
    @JvmField val `$state`: SliderState,
) : suspend (PressGestureScope, Offset) -> Unit {
    /**
     * This runs as a suspend press handler. Only the pressed offset is used, and the scope is
     * ignored.
     */
    override suspend fun invoke(scope: PressGestureScope, offset: Offset) {
        // onPress is internal to material3, which is why the file needs its suppression.
        `$state`.onPress(offset)
    }
}
