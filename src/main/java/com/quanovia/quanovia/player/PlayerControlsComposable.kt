/*
 * Builds the player's control panel in Compose. PlayerControls collects the view model's state
 * flows and passes them, along with the view model's handlers, to PlayerControlsComposable, which
 * holds no view-model reference and can be previewed with plain values. That composable stacks
 * four parts: an optional error banner, a row with volume, channel name and share, the program
 * name, and a sync area. The sync area puts a wavy slider and five buttons inside an instructions
 * balloon anchor. The slider keeps its own drag position, which resets whenever the committed
 * syncAdjustmentMillis changes, and shows a floating seconds delta while it is dragged. Clicks and
 * slider moves travel back up only as callbacks.
 */
package com.quanovia.quanovia.player

import android.view.Gravity
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Colors
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.ui.res.vectorResource

import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.BalloonSizeSpec
import com.skydoves.balloon.compose.Balloon
import com.skydoves.balloon.compose.rememberBalloonBuilder
import com.skydoves.balloon.compose.setBackgroundColor
import com.skydoves.balloon.compose.setOverlayColor
import com.skydoves.balloon.compose.setTextColor
import com.skydoves.balloon.compose.BalloonWindow
import com.skydoves.balloon.overlay.BalloonOverlayAnimation
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect
import com.quanovia.quanovia.R
import com.quanovia.quanovia.streaming.roundToNearest500
import com.quanovia.quanovia.ui.compose.components.WelrevikHeadline
import com.quanovia.quanovia.ui.compose.themes.WelrevikTheme
import com.quanovia.quanovia.utils.FirebaseCfg

import ir.gallania.multiplatform.wavyslider.WaveDirection
import ir.gallania.multiplatform.wavyslider.material3.WavySlider

/**
 * Stateful entry point. Each collectAsStateWithLifecycle call stops collecting while the lifecycle
 * is below STARTED, so the panel shows the last value it collected until collection resumes.
 */
@Composable
fun PlayerControls(modifier: Modifier = Modifier, viewModel: PlayerActivityViewModel) {
    val isMuted by viewModel.isMuted.collectAsStateWithLifecycle()
    val isOnline by viewModel.isOnline.collectAsStateWithLifecycle()
    val isLocated by viewModel.isLocated.collectAsStateWithLifecycle()
    // This reads .value directly instead of delegating, but the read still happens in composition,
    // so a new channel triggers recomposition. If no channel is playing, the name falls back to an
    // empty string.
    val channelName = viewModel.playingChannel.collectAsStateWithLifecycle().value?.name ?: ""
    val showName = viewModel.showName.collectAsStateWithLifecycle().value
    val shouldShowInstructionsBalloon by viewModel.shouldShowInstructionsBalloon.collectAsStateWithLifecycle()
    val instructionsBalloonText by viewModel.instructionsBalloonText.collectAsStateWithLifecycle()

    val syncAdjustmentMillis by viewModel.syncAdjustmentMillis.collectAsStateWithLifecycle()
    val isMajorBackSyncAdjustmentAllowed by viewModel.isMajorBackSyncAdjustmentAllowed.collectAsStateWithLifecycle()
    val isMinorBackSyncAdjustmentAllowed by viewModel.isMinorBackSyncAdjustmentAllowed.collectAsStateWithLifecycle()
    val isMinorForwardSyncAdjustmentAllowed by viewModel.isMinorForwardSyncAdjustmentAllowed.collectAsStateWithLifecycle()
    val isMajorForwardSyncAdjustmentAllowed by viewModel.isMajorForwardSyncAdjustmentAllowed.collectAsStateWithLifecycle()

    // The timeline edges are fixed here, not taken from the view model. The slider therefore
    // always spans 60 000 ms, from -62 000 to -2 000. The view model's syncAdjustmentMillis must
    // stay inside that span for the thumb position to make sense.
    PlayerControlsComposable(
        modifier = modifier,
        isMuted = isMuted,
        isOnline = isOnline,
        isLocated = isLocated,
        channelName = channelName,
        programName = showName,
        shouldShowInstructionsBalloon = shouldShowInstructionsBalloon,
        instructionsBalloonText = instructionsBalloonText,

        isMajorBackSyncAdjustmentAllowed = isMajorBackSyncAdjustmentAllowed,
        isMinorBackSyncAdjustmentAllowed = isMinorBackSyncAdjustmentAllowed,
        isMinorForwardSyncAdjustmentAllowed = isMinorForwardSyncAdjustmentAllowed,
        isMajorForwardSyncAdjustmentAllowed = isMajorForwardSyncAdjustmentAllowed,
        syncAdjustmentMillis = syncAdjustmentMillis,
        timelineFutureEdgeMillis = -2_000,
        timelinePastEdgeMillis = -62_000,

        onStopButtonClicked = viewModel::onPlayerStopButtonClicked,
        onSyncSliderValueChange = viewModel::onSyncSliderValueChange,
        onSyncSliderValueChangeFinished = viewModel::onSyncSliderValueChangeFinished,

        onMajorBackSyncButtonClicked = viewModel::onTunerMajorBackSyncButtonClicked,
        onMinorBackSyncButtonClicked = viewModel::onTunerMinorBackSyncButtonClicked,
        onMinorForwardSyncButtonClicked = viewModel::onTunerMinorForwardSyncButtonClicked,
        onMajorForwardSyncButtonClicked = viewModel::onTunerMajorForwardSyncButtonClicked,

        onShareButtonClicked = viewModel::onShareButtonClicked,
        onMuteButtonClicked = viewModel::onMuteButtonClicked,
        onUnmuteButtonClicked = viewModel::onUnmuteButtonClicked,
    )
}

// syncAdjustmentMillis is expected within timelinePastEdgeMillis..timelineFutureEdgeMillis.
@Composable
fun PlayerControlsComposable(
    isMuted: Boolean = false,
    isOnline: Boolean = true,
    isLocated: Boolean = true,

    syncAdjustmentMillis: Int,
    timelinePastEdgeMillis: Int,
    timelineFutureEdgeMillis: Int,

    modifier: Modifier = Modifier,
    shouldShowInstructionsBalloon: Boolean = false,
    instructionsBalloonText: String = "",

    channelName: String = "",
    programName: String = "",
    isMajorBackSyncAdjustmentAllowed: Boolean = true,
    isMinorBackSyncAdjustmentAllowed: Boolean = true,
    isMinorForwardSyncAdjustmentAllowed: Boolean = true,
    isMajorForwardSyncAdjustmentAllowed: Boolean = true,
    onStopButtonClicked: () -> Unit = {},
    onSyncSliderValueChange: (Float) -> Unit = {},
    onSyncSliderValueChangeFinished: (Float) -> Unit = {},
    onMajorBackSyncButtonClicked: () -> Unit = {},
    onMinorBackSyncButtonClicked: () -> Unit = {},
    onMinorForwardSyncButtonClicked: () -> Unit = {},
    onMajorForwardSyncButtonClicked: () -> Unit = {},
    onShareButtonClicked: () -> Unit = {},
    onMuteButtonClicked: () -> Unit = {},
    onUnmuteButtonClicked: () -> Unit = {},
    ) {
    // Everything below reads colours and typography from WelrevikTheme, so this wrapper must
    // enclose every child composable.
    WelrevikTheme {
        // The caller's modifier is chained after this composable's own width and 25dp padding, so
        // it adds to them and cannot remove them.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(25.dp)
                .then(modifier)
        ) {
            // Only one banner appears at a time. Being offline takes precedence over a missing
            // location. Each banner's text comes from FirebaseCfg, looked up by key.
            if (!isOnline) {
                ErrorBanner(FirebaseCfg.getString("asset_banner_no_internet_text"))
            } else if (!isLocated) {
                ErrorBanner(FirebaseCfg.getString("asset_banner_no_location_text"))
            }
            // The volume button is enabled only when the device is both online and located. The
            // share button takes no enabled flag.
            TopButtonsAndChannelName(
                isMuted,
                isOnline && isLocated,
                onUnmuteButtonClicked,
                onMuteButtonClicked,
                onShareButtonClicked,
                channelName
            )
            ProgramName(programName)
            // Muting disables the slider and the four sync buttons. The stop button in SyncButtons
            // is hard-wired to enabled, so it keeps working while muted.
            SyncControls(
                isEnabled = !isMuted,
                syncAdjustmentMillis = syncAdjustmentMillis,
                timelinePastEdgeMillis = timelinePastEdgeMillis,
                timelineFutureEdgeMillis = timelineFutureEdgeMillis,
                shouldShowInstructionsBalloon = shouldShowInstructionsBalloon,
                instructionsBalloonText = instructionsBalloonText,
                onSyncSliderValueChange = onSyncSliderValueChange,
                onSyncSliderValueChangeFinished = onSyncSliderValueChangeFinished,

                onMajorBackSyncButtonClicked = onMajorBackSyncButtonClicked,
                onMinorBackSyncButtonClicked = onMinorBackSyncButtonClicked,
                onMinorForwardSyncButtonClicked = onMinorForwardSyncButtonClicked,
                onMajorForwardSyncButtonClicked = onMajorForwardSyncButtonClicked,

                isMinorBackSyncAdjustmentAllowed = isMinorBackSyncAdjustmentAllowed,
                isMajorBackSyncAdjustmentAllowed = isMajorBackSyncAdjustmentAllowed,
                isMinorForwardSyncAdjustmentAllowed = isMinorForwardSyncAdjustmentAllowed,
                isMajorForwardSyncAdjustmentAllowed = isMajorForwardSyncAdjustmentAllowed,

                onStopButtonClicked = onStopButtonClicked
            )
        }
    }
}

@Composable
private fun SyncControls(
    isEnabled: Boolean = false,
    syncAdjustmentMillis: Int,
    timelinePastEdgeMillis: Int,
    timelineFutureEdgeMillis: Int,
    shouldShowInstructionsBalloon: Boolean = false,
    instructionsBalloonText: String = "",
    onSyncSliderValueChange: (Float) -> Unit,
    onSyncSliderValueChangeFinished: (Float) -> Unit,

    onMajorBackSyncButtonClicked: () -> Unit,
    onMinorBackSyncButtonClicked: () -> Unit,
    onMinorForwardSyncButtonClicked: () -> Unit,
    onMajorForwardSyncButtonClicked: () -> Unit,

    isMinorBackSyncAdjustmentAllowed: Boolean = true,
    isMajorBackSyncAdjustmentAllowed: Boolean,
    isMinorForwardSyncAdjustmentAllowed: Boolean,
    isMajorForwardSyncAdjustmentAllowed: Boolean,


    onStopButtonClicked: () -> Unit
) {
    // Holds the balloon window handed over by the Balloon composable. It stays null unless the
    // instructions flag was true at the moment the window was delivered.
    val balloonWindow = remember { mutableStateOf<BalloonWindow?>(null) }
    // The builder is remembered, so the text is captured when it is first built. If
    // instructionsBalloonText changes later, the balloon is not rebuilt by this call.
    // The theme colours are read here, in composition; the builder block runs outside it.
    val colors = WelrevikTheme.colors
    // The builder is passed to the Balloon composable below, which uses it to create the window.
    val builder = rememberBalloonBuilder {
        createInstructionsBalloonConfiguration(
            builder = this,
            instructionsBalloonText = instructionsBalloonText,
            colors = colors
        )
    }

    // The balloon is anchored on the whole slider-plus-buttons column. Its arguments are passed by
    // position rather than by name, so their order must match the library's parameter order.
    Balloon(
        Modifier,
        builder,
        null,
        {
            // When nothing was stored, the safe call makes this a no-op, so the balloon never
            // shows unless the flag allowed storing the window. If a window was stored, it is
            // shown above the anchor.
            balloonWindow.value?.showAlignTop()
        },
        {
            // The window is kept only when the flag is true at this moment. If the flag turns true
            // after the window was delivered, nothing is stored by this code.
            if (shouldShowInstructionsBalloon) balloonWindow.value = it
        }
    ) {
        Column {
            // The range is built past-edge..future-edge. With the values from PlayerControls that
            // is -62000f..-2000f, which has a positive span because the past edge is the smaller
            // number.
            SyncSlider(
                isEnabled = isEnabled,
                syncAdjustmentMillis = syncAdjustmentMillis,
                range = timelinePastEdgeMillis.toFloat()..timelineFutureEdgeMillis.toFloat(),
                onSyncSliderValueChange = onSyncSliderValueChange,
                onSyncSliderValueChangeFinished = onSyncSliderValueChangeFinished
            )
            Spacer(modifier = Modifier.height(15.dp))
            // Each of the four adjustment buttons is enabled only when sync is enabled and its own
            // allowed flag is true.
            SyncButtons(
                isEnabled = isEnabled,
                isMajorBackAllowed = isMajorBackSyncAdjustmentAllowed,
                isMinorBackAllowed = isMinorBackSyncAdjustmentAllowed,
                isMinorForwardAllowed = isMinorForwardSyncAdjustmentAllowed,
                isMajorForwardAllowed = isMajorForwardSyncAdjustmentAllowed,
                onStopButtonClicked = onStopButtonClicked,
                onMajorBackSyncButtonClicked = onMajorBackSyncButtonClicked,
                onMinorBackSyncButtonClicked = onMinorBackSyncButtonClicked,
                onMinorForwardSyncButtonClicked = onMinorForwardSyncButtonClicked,
                onMajorForwardSyncButtonClicked = onMajorForwardSyncButtonClicked,
            )
        }
    }
}

@Composable
private fun ProgramName(programName: String) {
    // The box fills the width and centres the text, so a short name sits mid-panel.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 10.dp, bottom = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        // The name is cut to one line and ends with an ellipsis, so a long name does not change
        // the panel's height.
        Text(
            text = programName,
            color = WelrevikTheme.colors.primary,
            style = WelrevikTheme.typography.button,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

@Composable
private fun TopButtonsAndChannelName(
    isMuted: Boolean,
    isEnabled: Boolean,
    onUnmuteButtonClicked: () -> Unit,
    onMuteButtonClicked: () -> Unit,
    onShareButtonClicked: () -> Unit,
    channelName: String,
) {
    // The volume button stays at the start. The two equal 0.5 weights share the free width on both
    // sides of the name, which pushes the share icon to the end and keeps the name centred between
    // the two icons.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        PlayerVolumeButton(
            isMuted,
            isEnabled,
            onUnmuteButtonClicked,
            onMuteButtonClicked
        )
        Spacer(Modifier.weight(0.5f))
        PlayerChannelName(channelName)
        Spacer(Modifier.weight(0.5f))
        PlayerShareButton(onShareButtonClicked)
    }
}

@Composable
private fun PlayerChannelName(channelName: String) {
    // The channel name is drawn with the shared headline style from the UI components.
    WelrevikHeadline(text = channelName)
}

@Composable
private fun PlayerShareButton(onShareButtonClicked: () -> Unit) {
    // The share icon has no enabled flag and no tint, so it can always be clicked and keeps the
    // drawable's own colours.
    Image(
        ImageVector.vectorResource(R.drawable.ic_share),
        contentDescription = "player_share",
        modifier = Modifier
            .size(32.dp)
            .clickable { onShareButtonClicked() },
    )
}

@Composable
private fun RowScope.PlayerVolumeButton(
    isMuted: Boolean,
    isEnabled: Boolean,
    onUnmuteButtonClicked: () -> Unit,
    onMuteButtonClicked: () -> Unit
) {
    // The tint shows enabled versus disabled. It is applied to whichever of the two icons is
    // drawn.
    val iconTint = if (isEnabled) WelrevikTheme.colors.onPrimary else WelrevikTheme.colors.secondary
    // The icon shows the current state, and clicking it switches state: the no-sound icon calls
    // unmute and the volume icon calls mute. While disabled, the click still lands but no callback
    // runs.
    if (isMuted)
        Image(
            ImageVector.vectorResource(R.drawable.ic_no_sound),
            contentDescription = "player_unmute",
            modifier = Modifier
                .size(32.dp)
                .clickable { if (isEnabled) onUnmuteButtonClicked() },
            colorFilter = ColorFilter.tint(iconTint)
        )
    else
        Image(
            ImageVector.vectorResource(R.drawable.ic_volume_up),
            contentDescription = "player_mute",
            modifier = Modifier
                .size(32.dp)
                .clickable { if (isEnabled) onMuteButtonClicked() },
            colorFilter = ColorFilter.tint(iconTint)
        )
}

@Composable
private fun SyncButtons(
    isEnabled: Boolean,
    isMajorBackAllowed: Boolean,
    isMinorBackAllowed: Boolean,
    isMinorForwardAllowed: Boolean,
    isMajorForwardAllowed: Boolean,

    onStopButtonClicked: () -> Unit,

    onMajorBackSyncButtonClicked: () -> Unit,
    onMinorBackSyncButtonClicked: () -> Unit,
    onMinorForwardSyncButtonClicked: () -> Unit,
    onMajorForwardSyncButtonClicked: () -> Unit,
) {
    // Left to right the order is major back, minor back, stop, minor forward, major forward. The
    // spacer weights mirror each other (0.2, 0.3, 0.3, 0.2), so stop sits in the middle.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        PlayerControl(
            R.drawable.ic_replay_5,
            enabled = isEnabled && isMajorBackAllowed,
            onClick = onMajorBackSyncButtonClicked,
            contentDescription = "tuner_major_back"
        )
        Spacer(Modifier.weight(0.2f))
        // This 40dp box gives the 24dp minor icon a larger touch target. Its own click handler
        // checks the same enabled flags used by the inner icon.
        Box(modifier = Modifier
            .size(40.dp)
            .clickable { if (isEnabled && isMinorBackAllowed) onMinorBackSyncButtonClicked() }, contentAlignment = Alignment.Center) {
            // The inner icon also has its own clickable, so a tap on the icon area itself reaches
            // the icon's handler, which checks the same condition.
            PlayerControl(
                R.drawable.ic_replay,
                enabled = isEnabled && isMinorBackAllowed,
                onClick = onMinorBackSyncButtonClicked,
                modifier = Modifier.size(24.dp),
                contentDescription = "tuner_minor_back"
            )
        }
        Spacer(Modifier.weight(0.3f))
        // Stop is always enabled and tinted with the primary colour. At 64dp it is the largest
        // control in the row.
        PlayerControl(
            R.drawable.ic_stop_circle,
            enabled = true,
            onClick = onStopButtonClicked,
            contentDescription = "player_stop",
            enabledColor = WelrevikTheme.colors.primary,
            modifier = Modifier.size(64.dp)
        )
        Spacer(Modifier.weight(0.3f))
        // Mirrors the minor-back box: the 40dp box gives a larger touch target and its handler
        // checks the same flags as the inner icon.
        Box(modifier = Modifier
            .size(40.dp)
            .clickable { if (isEnabled && isMinorForwardAllowed) onMinorForwardSyncButtonClicked() }, contentAlignment = Alignment.Center) {
            PlayerControl(
                R.drawable.ic_forward_media,
                enabled = isEnabled && isMinorForwardAllowed,
                onClick = onMinorForwardSyncButtonClicked,
                modifier = Modifier.size(24.dp),
                contentDescription = "tuner_minor_forward"
            )
        }
        Spacer(Modifier.weight(0.2f))
        // Major forward has no wrapper box; its touch target is the icon's own size.
        PlayerControl(
            R.drawable.ic_forward_5,
            enabled = isEnabled && isMajorForwardAllowed,
            onClick = onMajorForwardSyncButtonClicked,
            contentDescription = "tuner_major_forward"
        )
    }
}

/**
 * Shows the sync offset on a wavy slider. It keeps a local position so the thumb follows the
 * finger without waiting for the view model.
 */
@Composable
private fun SyncSlider(
    isEnabled: Boolean = false,
    syncAdjustmentMillis: Int,
    range: ClosedFloatingPointRange<Float>,
    onSyncSliderValueChange: (Float) -> Unit = {},
    onSyncSliderValueChangeFinished: (Float) -> Unit = {},
) {
    // showDelta is true only between the first value change of a drag and onValueChangeFinished.
    var showDelta by remember { mutableStateOf(false) }
    // Measured width of the slider in pixels. It stays 0 until the first layout pass.
    var wholeSliderWidth by remember { mutableIntStateOf(0) }
    // Horizontal pixel position of the thumb, used to place the delta box.
    var deltaCenterPxOffset by remember { mutableFloatStateOf(0f) }
    // The initial value applies only on first composition. Later changes from the caller arrive
    // through the LaunchedEffect below.
    var sliderPosition by remember { mutableFloatStateOf(syncAdjustmentMillis.toFloat()) }

    // Keyed on syncAdjustmentMillis, so each new committed value from the view model snaps the
    // thumb to it. A button click that changes the offset therefore moves the thumb too.
    LaunchedEffect(syncAdjustmentMillis) {
        sliderPosition = syncAdjustmentMillis.toFloat()
    }

    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // While dragging, the local position updates first, and the caller is told about every
        // intermediate value.
        WavySlider(
            value = sliderPosition,
            onValueChange = {
                sliderPosition = it
                onSyncSliderValueChange(it)
                if (!showDelta) {
                    // The check avoids writing the same state value again on every drag event.
                    showDelta = true
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .onGloballyPositioned { coordinates ->
                    wholeSliderWidth = coordinates.size.width
                    // Linear mapping from value to pixels. For example, range -62000..-2000 (span
                    // 60000), position -15000, width 1000px: (47000/60000)·1000 ≈ 783px. This runs
                    // only when the slider's layout position changes.
                    deltaCenterPxOffset =
                        (sliderPosition - range.start) / (range.endInclusive - range.start) * wholeSliderWidth
                },
            enabled = isEnabled,
            valueRange = range,
            onValueChangeFinished = {
                onSyncSliderValueChangeFinished(sliderPosition)
                showDelta = false
            },
            colors = SliderDefaults.colors(
                activeTrackColor = WelrevikTheme.colors.onSecondary,
                thumbColor = WelrevikTheme.colors.primary,
                inactiveTrackColor = WelrevikTheme.colors.onSecondary,
                disabledActiveTrackColor = WelrevikTheme.colors.secondary,
                disabledThumbColor = WelrevikTheme.colors.secondary,
                disabledInactiveTrackColor = WelrevikTheme.colors.secondary
            ),
            waveLength = 40.dp,
            waveHeight = if (isEnabled) 16.dp else 0.dp,
            waveVelocity = (if (isEnabled) 20 else 0).dp to WaveDirection.TAIL,
            waveThickness = 4.dp,
            trackThickness = 4.dp,
            incremental = true
        )

        // The box compares the dragged value with the last committed value, so it shows how far
        // this drag moves the offset.
        if (showDelta) {
            SyncAdjustmentDeltaInfoBox(
                sliderPosition,
                syncAdjustmentMillis,
                deltaCenterPxOffset,
                wholeSliderWidth
            )

        }
    }
}

/**
 * Floating label above the slider showing the drag distance in seconds.
 */
@Composable
private fun SyncAdjustmentDeltaInfoBox(
    sliderValue: Float,
    normalValue: Int,
    centerPxOffset : Float,
    wholeWidthPx : Int,
) {
    // Example: a drag to -20000 with a committed -15000 gives -5000.
    val delta = sliderValue - normalValue
    // Deltas smaller than 500 in either direction read "0.0s". Only positive values get an
    // explicit "+", because negative numbers already carry their minus sign. Larger deltas are
    // rounded with roundToNearest500 and divided by 1000 to express seconds.
    val deltaText = when {
        delta >= 500 -> "+" + delta.roundToNearest500() / 1000 + "s"
        delta <= -500 -> "${delta.roundToNearest500() / 1000}s"
        else -> "0.0s"
    }
    // The 80×40 dp size matters for the offset maths below.
    val boxWidthDp = 80.dp
    val boxHeightDp = 40.dp
    Box(
        Modifier
            .size(width = boxWidthDp, boxHeightDp)
            .offset {
                // boxHeightDp is half of boxWidthDp, so this centers the box over the thumb
                val zeroCenter = centerPxOffset - boxHeightDp.toPx()
                // The box is clamped so it stays inside the slider width. Example: at a density of
                // 2.5, width 1000px and centre 783px, zeroCenter is 683, which lies within 0..800,
                // so the box spans 683–883px.
                val coerced = zeroCenter
                    .coerceIn(0f, wholeWidthPx - boxWidthDp.toPx())
                // The box is lifted 100 pixels above the slider's top edge. This is a pixel value,
                // so its visual distance depends on screen density.
                IntOffset(x = coerced.toInt(), y = -100)
            }
            .background(
                color = WelrevikTheme.colors.primary,
                shape = RoundedCornerShape(5.dp)
            ),
        contentAlignment = Alignment.Center
    ) {
        // The text is always white, on the theme's primary background.
        Text(
            text = deltaText,
            color = Color.White,
            style = MaterialTheme.typography.titleLarge
        )
    }
}
/**
 * Configures the Balloon.Builder in place and returns it. The colours are passed in because this
 * function is called from the builder block, outside composition.
 */
private fun createInstructionsBalloonConfiguration(
    builder: Balloon.Builder,
    instructionsBalloonText: String = "",
    colors: Colors,
) = builder.apply {
    // layout
    setIsComposableContent(true)
    // The arrow is centred on the balloon itself, not on the anchor.
    setIsVisibleArrow(true)
    setArrowSize(20)
    setArrowPosition(0.5f)
    setArrowPositionRules(ArrowPositionRules.ALIGN_BALLOON)
    // The balloon is 0.8 of the available width, and its height wraps the text.
    setWidthRatio(0.8f)
    setHeight(BalloonSizeSpec.WRAP)
    setPadding(10)
    setCornerRadius(20f)
    setBalloonAnimation(BalloonAnimation.OVERSHOOT)

    setBackgroundColor(colors.secondary)

    // The overlay dims everything except a rounded highlight, and it fades in.
    setIsVisibleOverlay(true)
    setOverlayShape(BalloonOverlayRoundRect(15f, 15f))
    // The overlay uses the theme background at 85% opacity.
    setOverlayColor(colors.background.copy(alpha = .85f))
    setBalloonOverlayAnimation(BalloonOverlayAnimation.FADE)

    // The text is fixed at the value given when the builder was created.
    setText(instructionsBalloonText)
    setTextSize(20f)
    setTextGravity(Gravity.CENTER)
    setTextColor(colors.onSecondary)

    // interaction
    setAutoDismissDuration(15000L)
    // Any tap on the balloon, outside it, on its margin or on the overlay closes it. Without a
    // tap, it closes after 15 000 ms.
    setDismissWhenClicked(true)
    setDismissWhenTouchOutside(true)
    setDismissWhenTouchMargin(true)
    setDismissWhenOverlayClicked(true)
    // Asking to show the balloon while it is already visible dismisses it.
    setDismissWhenShowAgain(true)
}

/**
 * Generic tinted icon button. Enabled state is shown only by colour; disabled clicks are received
 * but ignored.
 */
@Composable
private fun PlayerControl(
    drawableResourceId: Int,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit = {},
    contentDescription: String = "",
    enabledColor: Color = WelrevikTheme.colors.onPrimary,
    disabledColor: Color = WelrevikTheme.colors.secondary,
) {
    // A 50 ms linear colour fade softens the switch when a control becomes enabled or disabled.
    val iconTint by animateColorAsState(
        targetValue = if (enabled) {
            enabledColor
        } else {
            disabledColor
        },
        animationSpec = tween(
            durationMillis = 50,
            easing = LinearEasing,
        ), label = ""
    )
    // The clickable comes before the caller's modifier, so size modifiers passed in apply to the
    // clickable icon.
    Image(
        ImageVector.vectorResource(drawableResourceId),
        contentDescription = contentDescription,
        Modifier
            .clickable {
                // The check runs at click time, so the latest enabled value decides whether the
                // callback runs.
                if (enabled) {
                    onClick()
                }
            }
            .then(modifier),
        colorFilter = ColorFilter.tint(iconTint)
    )
}

/**
 * Full-width rounded notice used for the offline and no-location states.
 */
@Composable
private fun ErrorBanner(text: String) {
    val shape = RoundedCornerShape(10.dp)

    // Padding comes before background, so the coloured area is inset 15dp from the column edges.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(15.dp)
            .background(color = with(WelrevikTheme) { colors.bannerBackground }, shape = shape),
        contentAlignment = Alignment.TopStart
    ) {
        // Inner padding keeps multi-line text clear of the rounded corners. The text is centred.
        Text(
            text = text,
            modifier = Modifier
                .align(Alignment.Center)
                .padding(15.dp),
            color = WelrevikTheme.colors.onPrimary,
            textAlign = TextAlign.Center,
            style = WelrevikTheme.typography.button
        )
    }
}

/**
 * Two stacked panels that differ only in offset, to compare thumb positions within the same
 * -62000..-2000 range.
 */
@Preview(name = "Player Controls")
@Composable
private fun PreviewPlayerControls() {
    Column(modifier = Modifier) {
        // Every flag left unset takes its default, so these panels are online, located and fully
        // enabled. The callbacks are empty.
        PlayerControlsComposable(
            isMuted = false,
            syncAdjustmentMillis = -15_000,
            timelinePastEdgeMillis = -62_000,
            timelineFutureEdgeMillis = -2_000,
            shouldShowInstructionsBalloon = false,
            channelName = "CBS",
            programName = "KPIX 5 News"
        )
        // At -45000 the thumb sits at (17000/60000) ≈ 28% of the track, compared with about 78%
        // for the panel above.
        PlayerControlsComposable(
            isMuted = false,
            syncAdjustmentMillis = -45_000,
            timelinePastEdgeMillis = -62_000,
            timelineFutureEdgeMillis = -2_000,
            shouldShowInstructionsBalloon = false,
            channelName = "CNN",
            programName = "Good Morning"
        )
    }
}
