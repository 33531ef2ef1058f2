/*
 * Shows a screen asking the user to scan again for synced audio, with scan-again, back-to-listen
 * and close actions. The view-model overload builds the labels and callbacks once and hands them
 * to the stateless overload, which lays out the headline, image and action list. The preview
 * drives the stateless overload with fixed strings.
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
fun ScanAgainToSyncComposable(viewModel: PlayerActivityViewModel) {
    // Remembered without keys, so the FirebaseCfg lookups in the label defaults run once while
    // this call stays in the composition, not on every recomposition.
    val labels = remember { ScanAgainToSyncLabels() }
    // Keyed on viewModel, so the bound references are rebuilt only when a different view model is
    // passed. Keeping the same instances leaves the stateless overload's parameters unchanged
    // across recompositions.
    val onScanAgainClick = remember(viewModel) { viewModel::onScanAgainClicked }
    val onBackToListenClick = remember(viewModel) { viewModel::onBackToListenClicked }
    val onCloseClick = remember(viewModel) { viewModel::onCloseClicked }

    ScanAgainToSyncComposable(
        labels = labels,
        onScanAgainClick = onScanAgainClick,
        onBackToListenClick = onBackToListenClick,
        onCloseClick = onCloseClick
    )
}

/**
 * The callbacks default to no-ops, so the screen can be rendered with labels alone, as the preview
 * does.
 */
@Composable
fun ScanAgainToSyncComposable(
    labels: ScanAgainToSyncLabels,
    onScanAgainClick: () -> Unit = {},
    onBackToListenClick: () -> Unit = {},
    onCloseClick: () -> Unit = {}
) {
    WelrevikTheme(false) {
        Column(
            modifier = Modifier.padding(horizontal = 45.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.size(45.dp))

            WelrevikHeadline(text = labels.headline)
            Spacer(modifier = Modifier.size(45.dp))
            Image(imageVector = ImageVector.vectorResource(id = R.drawable.tv_scan), contentDescription = "thumbsup")
            // Takes the Column's remaining height, pushing the action list toward the bottom below
            // the image.
            Spacer(modifier = Modifier.weight(1f))
            // The actions are listed top to bottom, and only the scan-again entry is highlighted.
            WelrevikTextActionList(listOf(
                TextAction(labels.scanAgain, highlight = true, action = onScanAgainClick),
                TextAction(labels.backToListen, action = onBackToListenClick),
                TextAction(labels.close, action = onCloseClick),
            ), Modifier.padding(bottom = 40.dp))
        }
    }
}

@Preview
@Composable
private fun PreviewScanAgainToSyncComposable() {
    // Passes literal strings, so the preview builds no labels from FirebaseCfg; every callback
    // falls back to its no-op default.
    ScanAgainToSyncComposable(ScanAgainToSyncLabels(
        headline = "Scan again for perfectly synced audio",
        scanAgain = "Scan Again",
        backToListen = "Back to Listen",
        close = "Close"
    ))
}
