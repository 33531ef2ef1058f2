/*
 * Shows a screen for an unsupported channel: a headline, an image and a list of three text
 * actions. The view-model overload binds the three callbacks to PlayerActivityViewModel method
 * references and forwards them to a stateless overload that needs only labels and lambdas. The
 * preview calls the stateless overload with fixed strings.
 */
package com.quanovia.quanovia.shortsession

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.quanovia.quanovia.R
import com.quanovia.quanovia.player.PlayerActivityViewModel
import com.quanovia.quanovia.ui.compose.components.TextAction
import com.quanovia.quanovia.ui.compose.components.WelrevikHeadline
import com.quanovia.quanovia.ui.compose.components.WelrevikTextActionList
import com.quanovia.quanovia.ui.compose.themes.WelrevikTheme

@Composable
fun UnsupportedChannelComposable(viewModel: PlayerActivityViewModel) {
    // Built once with its default arguments and kept across recompositions.
    val labels = remember { UnsupportedChannelLabels() }
    // Keyed on viewModel, so the bound reference stays the same object while the view model is
    // unchanged and is rebuilt only if a different one is passed.
    val checkQuickTune = remember(viewModel) { viewModel::onCheckQuicktuneClicked }
    val onScanAgainClicked = remember(viewModel) { viewModel::onScanAgainClicked }
    val onCheckSupportedChannelsClicked =
        remember(viewModel) { viewModel::onCheckSupportedChannelsClicked }

    // checkQuickTune is passed positionally into the onCheckQuickTune slot.
    UnsupportedChannelComposable(
        labels, checkQuickTune,
        onScanAgainClicked = onScanAgainClicked,
        onCheckSupportedChannelsClicked = onCheckSupportedChannelsClicked
    )
}

/**
 * Every callback defaults to a no-op, so callers such as the preview only have to supply labels.
 */
@Composable
fun UnsupportedChannelComposable(
    labels: UnsupportedChannelLabels,
    onCheckQuickTune: () -> Unit = {},
    onScanAgainClicked: () -> Unit = {},
    onCheckSupportedChannelsClicked: () -> Unit = {}
) {
    WelrevikTheme {
        Column(
            modifier = Modifier.padding(horizontal = 45.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.size(45.dp))

            WelrevikHeadline(text = labels.headline)

            Spacer(modifier = Modifier.size(45.dp))

            val drawable = ImageVector.vectorResource(R.drawable.noheadset)
            Image(drawable, contentDescription = "thumbsup")
            // A weighted spacer takes the Column's remaining height, which pushes the action list
            // to the bottom.
            Spacer(modifier = Modifier.weight(1f))

            // Only the first action passes true as its second argument. The other two use that
            // parameter's default.
            WelrevikTextActionList(listOf(
                TextAction(labels.checkQuicktune, true, onCheckQuickTune),
                TextAction(labels.scanAgain, action = onScanAgainClicked),
                TextAction(labels.checkSupportedChannels, action = onCheckSupportedChannelsClicked)
            ), modifier = Modifier.padding(bottom = 40.dp))
        }
    }
}

@Preview
@Composable
private fun PreviewUnsupportedChannelComposable() {
    UnsupportedChannelComposable(labels = UnsupportedChannelLabels(
        headline = "This channel is not supported",
        checkQuicktune = "Check QuickTune",
        scanAgain = "Scan again",
        checkSupportedChannels = "Check supported channels"
    ))
}
