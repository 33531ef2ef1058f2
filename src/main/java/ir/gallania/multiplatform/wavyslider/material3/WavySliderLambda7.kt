/*
 * Captures a draw-time track call for the SliderState variant as a DrawScope -> Unit object.
 * Alongside the geometry and colour values it holds $drawWave, a DrawScope extension taking an
 * Offset, plus $amplitude and $wavelength. The position-based draw holder WavySliderLambda10 has
 * none of these three.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package ir.gallania.multiplatform.wavyslider.material3

import androidx.compose.material3.SliderState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Draw callback for the state-based track; passes the captured values and the draw scope to [wavySliderBody].
 */
class WavySliderLambda7(
    @JvmField val `$state`: SliderState,
    @JvmField val `$thumbRadius`: Float,
    @JvmField val `$trackHeight`: Float,
    @JvmField val `$trackGap`: Float,
    @JvmField val `$enabled`: Boolean,
    @JvmField val `$activeColor`: Long,
    @JvmField val `$inactiveColor`: Long,
    @JvmField val `$amplitude`: Float,
    @JvmField val `$wavelength`: Float,
    @JvmField val `$drawWave`: DrawScope.(Offset) -> Unit,
    @JvmField val `$value`: State<Float>,
    @JvmField val `$range`: State<Float>,
    @JvmField val `$phase`: State<Float>,
) : Function1<DrawScope, Unit> {
    /**
     * $value, $range and $phase are State holders, not snapshots, so whatever they hold at draw
     * time is what gets forwarded.
     */
    override fun invoke(drawScope: DrawScope) {
        // thumbRadius, trackHeight, trackGap, amplitude and wavelength are all Float and passed by
        // position, so their order must follow the callee's parameters exactly.
        wavySliderBody(
            `$state`,
            `$thumbRadius`,
            `$trackHeight`,
            `$trackGap`,
            `$enabled`,
            `$activeColor`,
            `$inactiveColor`,
            `$amplitude`,
            `$wavelength`,
            `$drawWave`,
            `$value`,
            `$range`,
            `$phase`,
            drawScope,
        )
    }
}
