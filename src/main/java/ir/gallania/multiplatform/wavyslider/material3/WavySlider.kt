@file:OptIn(ExperimentalMaterial3Api::class)

package ir.gallania.multiplatform.wavyslider.material3

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import android.os.SystemClock
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderPositions
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ir.gallania.multiplatform.wavyslider.WaveAnimationSpecs
import ir.gallania.multiplatform.wavyslider.WaveDirection
import kotlinx.coroutines.delay
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/*
 * A Material 3 slider whose active track is drawn as a moving sine wave.
 *
 * The public WavySlider takes its sizes in dp and hands them on, in pixels, to the wavySliderBody
 * overloads. Each overload is the body of one composable and takes the Composer explicitly, which
 * is how the WavySliderLambda classes (the restart lambdas beside this file) run it again:
 *  - value-based slider (WavySliderLambda0), with a thumb and a track (WavySliderLambda3),
 *  - state-based slider with a thumb and a track (WavySliderLambda1),
 *  - the wavy track of a SliderState (WavySliderLambda9, with extra track content WavySliderLambda8)
 *    and of SliderPositions (WavySliderLambda11),
 *  - the drawing of those tracks (WavySliderLambda7, WavySliderLambda10).
 * Wave settings in pixels: amplitude is half the wave height, wavelength the length of one wave,
 * waveSpeed how fast the wave travels (pixels per second, positive towards the thumb), phase the
 * wave's starting shift, and stops the wave height at the start and at the thumb end of the active
 * track as fractions of the amplitude (0 to 1 for an incremental wave).
 */

private val DefaultThumbWidth = 4.dp
private val DefaultThumbHeight = 44.dp
private val ThumbTrackGap = 6.dp

/** Thickness of the line the track is drawn with, set by [WavySlider]. */
private val LocalTrackThickness = staticCompositionLocalOf { 4.dp }

/**
 * A slider like Material's, with a wavy active track.
 *
 * @param waveLength the length of one wave
 * @param waveHeight the height of the wave from crest to trough; 0 gives a flat track
 * @param waveVelocity how fast the wave travels, and towards which end
 * @param waveThickness the thickness of the wave line
 * @param trackThickness the thickness of the rest of the track; the whole track is drawn as one
 * line, as thick as the thicker of the two
 * @param incremental whether the wave grows from nothing at the start to its full height at the thumb
 * @param animationSpecs how changes of the wave height and velocity are animated
 */
@Composable
fun WavySlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    onValueChangeFinished: (() -> Unit)? = null,
    colors: SliderColors = SliderDefaults.colors(),
    interactionSource: MutableInteractionSource? = null,
    waveLength: Dp = 20.dp,
    waveHeight: Dp = 6.dp,
    waveVelocity: Pair<Dp, WaveDirection> = 10.dp to WaveDirection.TAIL,
    waveThickness: Dp = 4.dp,
    trackThickness: Dp = 4.dp,
    incremental: Boolean = false,
    animationSpecs: WaveAnimationSpecs = WaveAnimationSpecs(),
) {
    val density = LocalDensity.current
    val amplitude = with(density) { waveHeight.toPx() } / 2
    val wavelength = with(density) { waveLength.toPx() }
    val direction = if (waveVelocity.second == WaveDirection.HEAD) 1f else -1f
    val waveSpeed = with(density) { waveVelocity.first.toPx() } * direction
    val stops = if (incremental) 0f to 1f else 1f to 1f
    CompositionLocalProvider(LocalTrackThickness provides maxOf(waveThickness, trackThickness)) {
        WavySliderLambda0(
            value, onValueChange, modifier, enabled, valueRange, onValueChangeFinished, colors,
            interactionSource, amplitude, wavelength, stops, waveSpeed, 0f, true, animationSpecs,
            0, 0, 0,
        ).invoke(currentComposer, 0)
    }
}

/** Runs composable content with the given composer, as a compiled composable lambda is run. */
@Suppress("UNCHECKED_CAST")
private fun compose(composer: Composer, changed: Int, content: @Composable () -> Unit) {
    ((content as Any) as (Composer, Int) -> Unit).invoke(composer, changed)
}

/** The value-based slider with the default thumb and the wavy track. */
internal fun wavySliderBody(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    valueRange: ClosedFloatingPointRange<Float>,
    onValueChangeFinished: (() -> Unit)?,
    colors: SliderColors,
    interactionSource: MutableInteractionSource?,
    amplitude: Float,
    wavelength: Float,
    stops: Pair<Float, Float>,
    waveSpeed: Float,
    phase: Float,
    animate: Boolean,
    waveSpecs: WaveAnimationSpecs,
    changed: Int,
    changed1: Int,
    changed2: Int,
    composer: Composer,
    changedFlags: Int,
) = compose(composer, changedFlags) {
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val thumb: @Composable (SliderState) -> Unit = {
        SliderDefaults.Thumb(interactionSource = source, colors = colors, enabled = enabled)
    }
    val track: @Composable (SliderState) -> Unit = { state ->
        WavySliderLambda9(
            SliderDefaults, state, Modifier, colors, enabled, amplitude, wavelength, stops,
            waveSpeed, phase, animate, waveSpecs, changed, changed1, changed2,
        ).invoke(currentComposer, 0)
    }
    WavySliderLambda3(
        value, onValueChange, modifier, enabled, valueRange, onValueChangeFinished, colors, source,
        amplitude, wavelength, stops, waveSpeed, phase, animate, waveSpecs, thumb, track,
        changed, changed1, changed2,
    ).invoke(currentComposer, 0)
}

/**
 * The value-based slider with the given thumb and track; the wave settings are those the track
 * was made with.
 */
@Suppress("UNUSED_PARAMETER")
internal fun wavySliderBody(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    valueRange: ClosedFloatingPointRange<Float>,
    onValueChangeFinished: (() -> Unit)?,
    colors: SliderColors,
    interactionSource: MutableInteractionSource?,
    amplitude: Float,
    wavelength: Float,
    stops: Pair<Float, Float>,
    waveSpeed: Float,
    phase: Float,
    animate: Boolean,
    waveSpecs: WaveAnimationSpecs,
    thumb: @Composable (SliderState) -> Unit,
    track: @Composable (SliderState) -> Unit,
    changed: Int,
    changed1: Int,
    changed2: Int,
    composer: Composer,
    changedFlags: Int,
) = compose(composer, changedFlags) {
    Slider(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        onValueChangeFinished = onValueChangeFinished,
        colors = colors,
        interactionSource = interactionSource ?: remember { MutableInteractionSource() },
        thumb = thumb,
        track = track,
        valueRange = valueRange,
    )
}

/**
 * The state-based slider with the given thumb and track; the wave settings are those the track
 * was made with.
 */
@Suppress("UNUSED_PARAMETER")
internal fun wavySliderBody(
    state: SliderState,
    modifier: Modifier,
    enabled: Boolean,
    colors: SliderColors,
    interactionSource: MutableInteractionSource?,
    amplitude: Float,
    wavelength: Float,
    stops: Pair<Float, Float>,
    waveSpeed: Float,
    phase: Float,
    animate: Boolean,
    waveSpecs: WaveAnimationSpecs,
    thumb: @Composable (SliderState) -> Unit,
    track: @Composable (SliderState) -> Unit,
    changed: Int,
    changed1: Int,
    changed2: Int,
    composer: Composer,
    changedFlags: Int,
) = compose(composer, changedFlags) {
    Slider(
        state = state,
        modifier = modifier,
        enabled = enabled,
        colors = colors,
        interactionSource = interactionSource ?: remember { MutableInteractionSource() },
        thumb = thumb,
        track = track,
    )
}

/** The wavy track of a SliderState, beside a thumb of the default size. */
internal fun wavySliderBody(
    defaults: SliderDefaults,
    state: SliderState,
    modifier: Modifier,
    colors: SliderColors,
    enabled: Boolean,
    amplitude: Float,
    wavelength: Float,
    stops: Pair<Float, Float>,
    waveSpeed: Float,
    phase: Float,
    animate: Boolean,
    waveSpecs: WaveAnimationSpecs,
    changed: Int,
    changed1: Int,
    changed2: Int,
    composer: Composer,
    changedFlags: Int,
) = compose(composer, changedFlags) {
    val density = LocalDensity.current
    WavySliderLambda8(
        defaults, state, modifier, colors, enabled, amplitude, wavelength, null, waveSpeed, phase,
        stops, with(density) { DefaultThumbWidth.toPx() }, with(density) { DefaultThumbHeight.toPx() },
        animate, waveSpecs, changed, changed1, changed2,
    ).invoke(currentComposer, 0)
}

/**
 * The wavy track of a SliderState. trackContent, when given, draws extra content at the end of
 * the track (for example a stop indicator); thumbWidth and thumbHeight are the thumb's size.
 */
@Suppress("UNUSED_PARAMETER")
internal fun wavySliderBody(
    defaults: SliderDefaults,
    state: SliderState,
    modifier: Modifier,
    colors: SliderColors,
    enabled: Boolean,
    amplitude: Float,
    wavelength: Float,
    trackContent: (DrawScope.(Offset) -> Unit)?,
    waveSpeed: Float,
    phase: Float,
    stops: Pair<Float, Float>,
    thumbWidth: Float,
    thumbHeight: Float,
    animate: Boolean,
    waveSpecs: WaveAnimationSpecs,
    changed: Int,
    changed1: Int,
    changed2: Int,
    composer: Composer,
    changedFlags: Int,
) = compose(composer, changedFlags) {
    val density = LocalDensity.current
    val trackHeight = with(density) { LocalTrackThickness.current.toPx() }
    val trackGap = with(density) { ThumbTrackGap.toPx() }
    val heightSpec = if (animate) waveSpecs.waveHeightAnimationSpec else snap()
    val thumbAmplitude = animateFloatAsState(amplitude * stops.second, heightSpec, label = "waveHeight")
    val startRatio = animateFloatAsState(
        if (stops.second == 0f) 1f else stops.first / stops.second, heightSpec, label = "waveStart"
    )
    val wavePhase = animatedWavePhase(phase, if (animate) waveSpeed else 0f, wavelength, waveSpecs)
    val activeColor = if (enabled) colors.activeTrackColor else colors.disabledActiveTrackColor
    val inactiveColor = if (enabled) colors.inactiveTrackColor else colors.disabledInactiveTrackColor
    val height = with(density) { max(2 * amplitude + trackHeight, trackHeight).toDp() }
    Canvas(modifier.fillMaxWidth().height(height)) {
        WavySliderLambda7(
            state, thumbWidth / 2, trackHeight, trackGap, enabled,
            activeColor.value.toLong(), inactiveColor.value.toLong(), amplitude, wavelength,
            trackContent ?: {}, thumbAmplitude, startRatio, wavePhase,
        ).invoke(this)
    }
}

/** The wavy track of SliderPositions; the wave has one height all along (stops.second). */
@Suppress("UNUSED_PARAMETER")
internal fun wavySliderBody(
    defaults: SliderDefaults,
    positions: SliderPositions,
    modifier: Modifier,
    colors: SliderColors,
    enabled: Boolean,
    amplitude: Float,
    wavelength: Float,
    stops: Pair<Float, Float>,
    waveSpeed: Float,
    phase: Float,
    animate: Boolean,
    waveSpecs: WaveAnimationSpecs,
    changed: Int,
    changed1: Int,
    changed2: Int,
    composer: Composer,
    changedFlags: Int,
) = compose(composer, changedFlags) {
    val density = LocalDensity.current
    val trackHeight = with(density) { LocalTrackThickness.current.toPx() }
    val trackGap = with(density) { ThumbTrackGap.toPx() }
    val heightSpec = if (animate) waveSpecs.waveHeightAnimationSpec else snap()
    val waveAmplitude = animateFloatAsState(amplitude * stops.second, heightSpec, label = "waveHeight")
    val waveLength = animateFloatAsState(wavelength, heightSpec, label = "waveLength")
    val wavePhase = animatedWavePhase(phase, if (animate) waveSpeed else 0f, wavelength, waveSpecs)
    val activeColor = if (enabled) colors.activeTrackColor else colors.disabledActiveTrackColor
    val inactiveColor = if (enabled) colors.inactiveTrackColor else colors.disabledInactiveTrackColor
    val height = with(density) { max(2 * amplitude + trackHeight, trackHeight).toDp() }
    Canvas(modifier.fillMaxWidth().height(height)) {
        WavySliderLambda10(
            positions, with(density) { DefaultThumbWidth.toPx() } / 2, trackHeight, trackGap, enabled,
            activeColor.value.toLong(), inactiveColor.value.toLong(), waveAmplitude, waveLength, wavePhase,
        ).invoke(this)
    }
}

/**
 * Draws the track of a SliderState: the wave from the start to the thumb and a straight line from
 * the thumb to the end, each kept trackGap away from the thumb (thumbRadius wide on each side).
 * value is the wave's amplitude at the thumb end, range the share of it the wave starts with at
 * the start of the track, phase the wave's shift; the wave never gets taller than amplitude or the
 * room of the track. drawWave draws extra content at the end of the track of an enabled slider.
 */
internal fun wavySliderBody(
    state: SliderState,
    thumbRadius: Float,
    trackHeight: Float,
    trackGap: Float,
    enabled: Boolean,
    activeColor: Long,
    inactiveColor: Long,
    amplitude: Float,
    wavelength: Float,
    drawWave: DrawScope.(Offset) -> Unit,
    value: State<Float>,
    range: State<Float>,
    phase: State<Float>,
    drawScope: DrawScope,
) = with(drawScope) {
    val start = state.valueRange.start
    val span = state.valueRange.endInclusive - start
    val fraction = if (span > 0f) ((state.value - start) / span).coerceIn(0f, 1f) else 0f
    val room = max((size.height - trackHeight) / 2, 0f)
    drawTrack(
        fraction, thumbRadius, trackHeight, trackGap, Color(activeColor.toULong()), Color(inactiveColor.toULong()),
        min(value.value, max(amplitude, room)), range.value, wavelength, phase.value,
    )
    if (enabled) drawWave(Offset(size.width, center.y))
}

/**
 * Draws the track of SliderPositions, like the SliderState track: value is the wave's amplitude,
 * range its wavelength and phase its shift.
 */
internal fun wavySliderBody(
    positions: SliderPositions,
    thumbRadius: Float,
    trackHeight: Float,
    trackGap: Float,
    enabled: Boolean,
    activeColor: Long,
    inactiveColor: Long,
    value: State<Float>,
    range: State<Float>,
    phase: State<Float>,
    drawScope: DrawScope,
) = with(drawScope) {
    val fraction = positions.activeRange.endInclusive.coerceIn(0f, 1f)
    // A disabled slider's wave lies flat.
    val amplitude = if (enabled) value.value else 0f
    drawTrack(
        fraction, thumbRadius, trackHeight, trackGap, Color(activeColor.toULong()), Color(inactiveColor.toULong()),
        amplitude, 1f, range.value, phase.value,
    )
}

private fun DrawScope.drawTrack(
    fraction: Float,
    thumbRadius: Float,
    trackHeight: Float,
    trackGap: Float,
    activeColor: Color,
    inactiveColor: Color,
    amplitude: Float,
    startRatio: Float,
    wavelength: Float,
    phase: Float,
) {
    val centerY = center.y
    val thumbX = fraction * size.width
    val activeEnd = thumbX - thumbRadius - trackGap
    val inactiveStart = thumbX + thumbRadius + trackGap
    if (inactiveStart < size.width) {
        drawLine(inactiveColor, Offset(inactiveStart, centerY), Offset(size.width, centerY), trackHeight, StrokeCap.Round)
    }
    if (activeEnd > 0f) {
        drawPath(
            wavePath(activeEnd, centerY, amplitude, startRatio, wavelength, phase),
            activeColor,
            style = Stroke(width = trackHeight, cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
    }
}

/** A sine wave from x = 0 to endX whose height grows from startRatio of amplitude to all of it. */
private fun wavePath(endX: Float, centerY: Float, amplitude: Float, startRatio: Float, wavelength: Float, phase: Float): Path {
    val path = Path()
    path.moveTo(0f, centerY)
    if (amplitude == 0f || wavelength <= 0f) {
        path.lineTo(endX, centerY)
        return path
    }
    fun y(x: Float): Float {
        val ratio = startRatio + (1f - startRatio) * (x / endX)
        return centerY + amplitude * ratio * sin(2 * PI.toFloat() * (x - phase) / wavelength)
    }
    path.moveTo(0f, y(0f))
    val step = max(wavelength / 16, 1f)
    var x = 0f
    while (x < endX) {
        x = min(x + step, endX)
        path.lineTo(x, y(x))
    }
    return path
}

/**
 * The wave's shift, which moves at waveSpeed pixels per second from initialPhase; changes of the
 * speed are animated with the velocity spec. While the wave moves its shift is stepped every
 * WAVE_STEP_MILLIS on a timer (not on every frame), so a moving wave never keeps the main looper
 * busy with back-to-back frames.
 */
@Composable
private fun animatedWavePhase(
    initialPhase: Float,
    waveSpeed: Float,
    wavelength: Float,
    waveSpecs: WaveAnimationSpecs,
): State<Float> {
    val phase = remember { mutableFloatStateOf(initialPhase) }
    val velocity = animateFloatAsState(waveSpeed, waveSpecs.waveVelocityAnimationSpec, label = "waveVelocity")
    val currentWavelength by rememberUpdatedState(wavelength)
    val moving by remember { derivedStateOf { velocity.value != 0f } }
    LaunchedEffect(moving) {
        if (!moving) return@LaunchedEffect
        var last = SystemClock.uptimeMillis()
        while (velocity.value != 0f) {
            delay(WAVE_STEP_MILLIS)
            val now = SystemClock.uptimeMillis()
            var next = phase.floatValue + velocity.value * (now - last) / 1000f
            if (currentWavelength > 0f) next %= currentWavelength
            phase.floatValue = next
            last = now
        }
    }
    return phase
}

private const val WAVE_STEP_MILLIS = 16L
