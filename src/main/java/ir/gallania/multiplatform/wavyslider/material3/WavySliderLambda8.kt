/*
 * Captures a SliderState-based track call that also carries optional track content and thumb size,
 * as a (Composer, Int) -> Unit object. Compared with WavySliderLambda9, it adds $trackContent,
 * $thumbWidth and $thumbHeight. It also places $stops after $phase rather than before $waveSpeed.
 * Every field is fixed at construction and reused on each invoke.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package ir.gallania.multiplatform.wavyslider.material3

import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import ir.gallania.multiplatform.wavyslider.WaveAnimationSpecs

/**
 * Holds the arguments of the state-based track with extra track content
 * and passes them, with the composer, to [wavySliderBody].
 */
class WavySliderLambda8(
    @JvmField val `$this_WavySlider`: SliderDefaults,
    @JvmField val `$state`: SliderState,
    @JvmField val `$modifier`: Modifier,
    @JvmField val `$colors`: SliderColors,
    @JvmField val `$enabled`: Boolean,
    @JvmField val `$amplitude`: Float,
    @JvmField val `$wavelength`: Float,
    @JvmField val `$trackContent`: (DrawScope.(Offset) -> Unit)?,
    @JvmField val `$waveSpeed`: Float,
    @JvmField val `$phase`: Float,
    @JvmField val `$stops`: Pair<Float, Float>,
    @JvmField val `$thumbWidth`: Float,
    @JvmField val `$thumbHeight`: Float,
    @JvmField val `$animate`: Boolean,
    @JvmField val `$waveSpecs`: WaveAnimationSpecs,
    @JvmField val `$$changed`: Int,
    @JvmField val `$$changed1`: Int,
    @JvmField val `$$changed2`: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * $trackContent may be null and is passed through unchanged, with no default supplied here.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // The argument order follows this overload, not the other track holders: waveSpeed, phase,
        // stops, thumbWidth, thumbHeight. Four of those five are Float, so a misplaced one would
        // compile and go unnoticed.
        wavySliderBody(
            `$this_WavySlider`,
            `$state`,
            `$modifier`,
            `$colors`,
            `$enabled`,
            `$amplitude`,
            `$wavelength`,
            `$trackContent`,
            `$waveSpeed`,
            `$phase`,
            `$stops`,
            `$thumbWidth`,
            `$thumbHeight`,
            `$animate`,
            `$waveSpecs`,
            `$$changed`,
            `$$changed1`,
            `$$changed2`,
            composer,
            changed,
        )
    }
}
