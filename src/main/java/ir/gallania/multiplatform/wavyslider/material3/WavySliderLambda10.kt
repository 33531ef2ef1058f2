/*
 * Captures a draw-time track call for the SliderPositions variant as a DrawScope -> Unit object,
 * so it can be handed to anything that expects such a callback.
 */
package ir.gallania.multiplatform.wavyslider.material3

import androidx.compose.material3.SliderPositions
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Draw callback for the position-based track; passes the captured values and the draw scope to [wavySliderBody].
 */
class WavySliderLambda10(
    @JvmField val `$positions`: SliderPositions,
    @JvmField val `$thumbRadius`: Float,
    @JvmField val `$trackHeight`: Float,
    @JvmField val `$trackGap`: Float,
    @JvmField val `$enabled`: Boolean,
    @JvmField val `$activeColor`: Long,
    @JvmField val `$inactiveColor`: Long,
    @JvmField val `$value`: State<Float>,
    @JvmField val `$range`: State<Float>,
    @JvmField val `$phase`: State<Float>,
) : Function1<DrawScope, Unit> {
    /**
     * Runs with whichever DrawScope the caller supplies. $value, $range and $phase are State
     * holders rather than plain floats, so what gets forwarded is their contents at call time.
     */
    override fun invoke(drawScope: DrawScope) {
        wavySliderBody(
            `$positions`,
            `$thumbRadius`,
            `$trackHeight`,
            `$trackGap`,
            `$enabled`,
            `$activeColor`,
            `$inactiveColor`,
            `$value`,
            `$range`,
            `$phase`,
            drawScope,
        )
    }
}
