/*
 * Captures the SliderPositions-based track call as a (Composer, Int) -> Unit object that can
 * replay it. $this_WavySlider carries the SliderDefaults receiver the call was made on, and it
 * goes first in the forwarded argument list.
 */
package ir.gallania.multiplatform.wavyslider.material3

import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderPositions
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import ir.gallania.multiplatform.wavyslider.WaveAnimationSpecs

/**
 * Holds the arguments of the position-based track and passes them, with the composer, to [wavySliderBody].
 */
class WavySliderLambda11(
    @JvmField val `$this_WavySlider`: SliderDefaults,
    @JvmField val `$positions`: SliderPositions,
    @JvmField val `$modifier`: Modifier,
    @JvmField val `$colors`: SliderColors,
    @JvmField val `$enabled`: Boolean,
    @JvmField val `$amplitude`: Float,
    @JvmField val `$wavelength`: Float,
    @JvmField val `$stops`: Pair<Float, Float>,
    @JvmField val `$waveSpeed`: Float,
    @JvmField val `$phase`: Float,
    @JvmField val `$animate`: Boolean,
    @JvmField val `$waveSpecs`: WaveAnimationSpecs,
    @JvmField val `$$changed`: Int,
    @JvmField val `$$changed1`: Int,
    @JvmField val `$$changed2`: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Each run forwards the fixed fields plus that run's composer and mask. Nothing is cached or
     * altered between runs.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // This list matches WavySliderLambda9 argument for argument, except that it takes
        // $positions where that one takes $state, and that type is what selects this overload.
        wavySliderBody(
            `$this_WavySlider`,
            `$positions`,
            `$modifier`,
            `$colors`,
            `$enabled`,
            `$amplitude`,
            `$wavelength`,
            `$stops`,
            `$waveSpeed`,
            `$phase`,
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
