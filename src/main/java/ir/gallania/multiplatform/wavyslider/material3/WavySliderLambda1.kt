/*
 * Captures a SliderState-based slider call, including the composable thumb and track slots, as a
 * (Composer, Int) -> Unit object. Its seventeen fields are set once, and each invoke reuses them
 * with the composer and mask supplied for that run. Unlike the value-based holders, it keeps no
 * value, range or change callbacks; the SliderState is carried in their place.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package ir.gallania.multiplatform.wavyslider.material3

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import ir.gallania.multiplatform.wavyslider.WaveAnimationSpecs

/**
 * Holds the arguments of the state-based slider and passes them, with the composer, to [wavySliderBody].
 */
class WavySliderLambda1(
    @JvmField val `$state`: SliderState,
    @JvmField val `$modifier`: Modifier,
    @JvmField val `$enabled`: Boolean,
    @JvmField val `$colors`: SliderColors,
    @JvmField val `$interactionSource`: MutableInteractionSource?,
    @JvmField val `$amplitude`: Float,
    @JvmField val `$wavelength`: Float,
    @JvmField val `$stops`: Pair<Float, Float>,
    @JvmField val `$waveSpeed`: Float,
    @JvmField val `$phase`: Float,
    @JvmField val `$animate`: Boolean,
    @JvmField val `$waveSpecs`: WaveAnimationSpecs,
    @JvmField val `$thumb`: @Composable (SliderState) -> Unit,
    @JvmField val `$track`: @Composable (SliderState) -> Unit,
    @JvmField val `$$changed`: Int,
    @JvmField val `$$changed1`: Int,
    @JvmField val `$$changed2`: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * This can run any number of times, and the same $state object is forwarded on each run, so
     * changes made to that state between runs reach the callee.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // The argument order must match this overload's parameter list. $thumb and $track share
        // one function type, so exchanging them would compile but swap the two slots.
        wavySliderBody(
            `$state`,
            `$modifier`,
            `$enabled`,
            `$colors`,
            `$interactionSource`,
            `$amplitude`,
            `$wavelength`,
            `$stops`,
            `$waveSpeed`,
            `$phase`,
            `$animate`,
            `$waveSpecs`,
            `$thumb`,
            `$track`,
            `$$changed`,
            `$$changed1`,
            `$$changed2`,
            composer,
            changed,
        )
    }
}
