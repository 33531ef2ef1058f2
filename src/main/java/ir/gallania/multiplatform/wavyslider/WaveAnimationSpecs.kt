package ir.gallania.multiplatform.wavyslider

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.tween

/**
 * How a wavy slider animates changes of its wave: of the wave height (including the growth along
 * an incremental wave) and of the wave velocity.
 */
data class WaveAnimationSpecs(
    val waveHeightAnimationSpec: AnimationSpec<Float> = tween(durationMillis = 300),
    val waveVelocityAnimationSpec: AnimationSpec<Float> = tween(durationMillis = 300),
)
