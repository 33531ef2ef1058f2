/*
 * Captures a value-based slider call that also supplies composable thumb and track slots, as a
 * (Composer, Int) -> Unit object. Its twenty fields are fixed at construction. They mirror
 * WavySliderLambda0, with $thumb and $track added after $waveSpecs, and those two extra arguments
 * steer the call to a different wavySliderBody overload. Each invoke reuses the stored fields with
 * the composer and mask of that run.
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
 * Holds the arguments of the value-based slider with custom thumb and track
 * and passes them, with the composer, to [wavySliderBody].
 */
class WavySliderLambda3(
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
    @JvmField val `$thumb`: @Composable (SliderState) -> Unit,
    @JvmField val `$track`: @Composable (SliderState) -> Unit,
    @JvmField val `$$changed`: Int,
    @JvmField val `$$changed1`: Int,
    @JvmField val `$$changed2`: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * $onValueChangeFinished may be null and is forwarded as it is. No check happens here, so any
     * handling of null rests with the callee.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // Both slot functions take a SliderState even though this variant is driven by a plain
        // value. $thumb comes before $track, and swapping them would compile because their types
        // are identical.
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
