/*
 * Captures a SliderState-based track call as a (Composer, Int) -> Unit object that replays it with
 * the same fifteen stored values each time. $this_WavySlider holds the SliderDefaults receiver and
 * is forwarded first, followed by $state.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package ir.gallania.multiplatform.wavyslider.material3

import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import ir.gallania.multiplatform.wavyslider.WaveAnimationSpecs

/**
 * Holds the arguments of the state-based track and passes them, with the composer, to [wavySliderBody].
 */
class WavySliderLambda9(
    @JvmField val `$this_WavySlider`: SliderDefaults,
    @JvmField val `$state`: SliderState,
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
     * Only the composer and the change mask vary from run to run. The stored $$changed masks are
     * the ones captured when this object was built.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // Apart from $state, this list matches WavySliderLambda11 argument for argument, so the
        // SliderState type is what tells the two overloads apart.
        wavySliderBody(
            `$this_WavySlider`,
            `$state`,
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
