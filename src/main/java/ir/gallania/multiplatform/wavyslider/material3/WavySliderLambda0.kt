/*
 * Captures a value-based slider call as an object of type (Composer, Int) -> Unit, so code
 * expecting such a function can replay that call later. All eighteen fields are read-only and
 * fixed at construction. Every invoke hands the same set to the matching wavySliderBody overload,
 * together with the composer and change mask of that particular run.
 */
package ir.gallania.multiplatform.wavyslider.material3

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.SliderColors
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import ir.gallania.multiplatform.wavyslider.WaveAnimationSpecs

/**
 * Holds the arguments of the value-based slider and passes them, with the composer, to [wavySliderBody].
 */
class WavySliderLambda0(
    @JvmField val `$value`: Float,
    @JvmField val `$onValueChange`: (Float) -> Unit,
    @JvmField val `$modifier`: Modifier,
    @JvmField val `$enabled`: Boolean,
    @JvmField val `$valueRange`: ClosedFloatingPointRange<Float>,
    @JvmField val `$onValueChangeFinished`: (() -> Unit)?,
    @JvmField val `$colors`: SliderColors,
    @JvmField val `$interactionSource`: MutableInteractionSource?,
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
     * The two parameters come from the caller on each run, while the three stored change masks
     * stay as captured; both kinds are forwarded untouched.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // Arguments are positional, and amplitude, wavelength, waveSpeed and phase are all Float,
        // so swapping two of them would still compile but feed the wrong values.
        wavySliderBody(
            `$value`,
            `$onValueChange`,
            `$modifier`,
            `$enabled`,
            `$valueRange`,
            `$onValueChangeFinished`,
            `$colors`,
            `$interactionSource`,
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
