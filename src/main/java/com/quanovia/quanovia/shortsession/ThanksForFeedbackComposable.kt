/*
 * Shows a thank-you screen after feedback, with a headline, a thumbs-up image and three text
 * actions at the bottom. The first overload takes its labels and click handlers from the view
 * model and passes them to the second overload. The second overload only lays out the UI, and the
 * preview calls it with literal strings.
 */
package com.quanovia.quanovia.shortsession

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.unit.dp

import com.quanovia.quanovia.R
import com.quanovia.quanovia.player.PlayerActivityViewModel
import com.quanovia.quanovia.ui.compose.components.TextAction
import com.quanovia.quanovia.ui.compose.components.WelrevikHeadline
import com.quanovia.quanovia.ui.compose.components.WelrevikTextActionList
import com.quanovia.quanovia.ui.compose.themes.WelrevikTheme

@Composable
fun ThanksForFeedbackComposable(viewModel: PlayerActivityViewModel) {
    // The labels are built on the first composition and reused on every recomposition after that.
    val labels = remember { ThanksForFeedbackLabels() }
    // The bound references are made again only when a different view model is passed in, so
    // recompositions keep the same lambda instances.
    val onScanAgainClick = remember(viewModel) { viewModel::onScanAgainClicked }
    val onCheckQuicktuneClick = remember(viewModel) { viewModel::onCheckQuicktuneClicked }
    val onCloseClick = remember(viewModel) { viewModel::onCloseClicked }

    ThanksForFeedbackComposable(
        labels,
        onScanAgainClick = onScanAgainClick,
        onCheckQuicktuneClick = onCheckQuicktuneClick,
        onCloseClick = onCloseClick,
    )
}

/**
 * Each callback defaults to a no-op, so callers such as the preview can leave them out.
 */
@Composable
fun ThanksForFeedbackComposable(
    labels: ThanksForFeedbackLabels,
    onScanAgainClick: () -> Unit = {},
    onCheckQuicktuneClick: () -> Unit = {},
    onCloseClick: () -> Unit = {},
) {
    WelrevikTheme {
        Column(
            Modifier.padding(horizontal = 45.dp, vertical = 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.size(45.dp))
            WelrevikHeadline(text = labels.headline)
            Spacer(modifier = Modifier.size(45.dp))
            Image(imageVector = ImageVector.vectorResource(R.drawable.thumbsup), contentDescription = "thumbsup")
            // The weighted spacer takes whatever height the column has left, which pushes the
            // action list toward the bottom.
            Spacer(modifier = Modifier.weight(1f))
            // The list order sets the display order, and only the scan-again action is
            // highlighted.
            WelrevikTextActionList(
                list = listOf(
                    TextAction(text = labels.scanAgain, highlight = true, action = onScanAgainClick),
                    TextAction(
                        text = labels.checkQuicktune,
                        action = onCheckQuicktuneClick,
                    ),
                    TextAction(text = labels.close, action = onCloseClick),
                ),
                modifier = Modifier.padding(bottom = 40.dp),
            )
        }
    }
}

/**
 * Passes four strings by position and no callbacks, so none of the actions does anything here.
 */
@Composable
private fun PreviewShortSessionFeedbackComposable() {
    ThanksForFeedbackComposable(
        ThanksForFeedbackLabels(
            "Thank you for your feedback",
            "Scan Again",
            "Check QuickTune",
            "Close",
        ),
    )
}
