/*
 * Shows a feedback screen that asks why a session was short, with a list of selectable reasons, a
 * box for returning to the session, and a skip or next button. The first overload builds the
 * reason list from the view model and collects the current selection as state. It then hands that
 * state and the view model's handlers to the second overload, which only draws the screen and
 * reports clicks. Highlighting and the choice of bottom button depend only on the collected
 * selection, so a click changes the screen once the view model's flow emits a new value.
 */
package com.quanovia.quanovia.shortsession

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.quanovia.quanovia.domain.entities.ShortSessionReasonEntity
import com.quanovia.quanovia.player.PlayerActivityViewModel
import com.quanovia.quanovia.ui.compose.components.HighlightState
import com.quanovia.quanovia.ui.compose.components.WelrevikGradientButton
import com.quanovia.quanovia.ui.compose.components.WelrevikHeadline
import com.quanovia.quanovia.ui.compose.components.WelrevikHighlightTextBox
import com.quanovia.quanovia.ui.compose.components.WelrevikOutlinedButton
import com.quanovia.quanovia.ui.compose.themes.WelrevikTheme
import com.quanovia.quanovia.utils.FirebaseCfg

@Composable
fun ShortSessionFeedbackComposable(viewModel: PlayerActivityViewModel) {
    // The list is remembered without keys, so it is built and shuffled only once while this
    // composable stays in composition. Without that, every change of selection would recompose and
    // reorder the options under the user's finger.
    val reasons = remember {
        if (FirebaseCfg.getBoolean("param_shuffle_short_session_feedback_options")) {
            // The something-else option is appended after the shuffle, so it always stays last.
            viewModel.createShortSessionReasons().shuffled() + viewModel.createShortSessionReasonSomethingElse()
        } else {
            viewModel.createShortSessionReasons() + viewModel.createShortSessionReasonSomethingElse()
        }
    }
    // Collection follows the lifecycle, so selection updates are not observed while the screen is
    // below the started state.
    val selectedReason by viewModel.selectedShortSessionReason.collectAsStateWithLifecycle()
    ShortSessionFeedbackComposable(
            reasons = reasons,
            selectedReason = selectedReason,
            onReasonSelected = viewModel::onShortFeedbackReasonClicked,
            onSkipButtonClicked = viewModel::onShortFeedbackReasonSkipButtonClicked,
            onNextButtonClicked = viewModel::onShortFeedbackReasonNextButtonClicked,
            onGoBackButtonClicked = viewModel::onShortFeedbackReasonGoBackButtonClicked,
    )
}

/**
 * The defaults (no reasons, no selection, empty handlers) let this overload be rendered on its
 * own, as the preview does.
 */
@Composable
fun ShortSessionFeedbackComposable(
    reasons: List<PlayerActivityViewModel.ShortSessionReason> = listOf(),
    selectedReason: ShortSessionReasonEntity = ShortSessionReasonEntity.None,
    onReasonSelected: (ShortSessionReasonEntity) -> Unit = {},
    onSkipButtonClicked: () -> Unit = {},
    onNextButtonClicked: () -> Unit = {},
    onGoBackButtonClicked: () -> Unit = {},
) {
    // The texts are looked up once per composition entry, so a config value that changes later is
    // not picked up until the screen is composed again.
    val headlineText = remember { FirebaseCfg.getString("asset_short_session_feedback_headline_text") }
    val skipButtonText = remember { FirebaseCfg.getString("asset_generic_skip_text") }
    val goBackButtonText = remember { FirebaseCfg.getString("asset_short_session_feedback_back_to_session_text") }
    val nextButtonText = remember { FirebaseCfg.getString("asset_generic_next_text") }
    WelrevikTheme {
        Column(
                modifier = Modifier
                    .padding(horizontal = 45.dp)
                    .fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            WelrevikHeadline(
                    modifier = Modifier
                        .padding(vertical = 22.5.dp),
                    headlineText,
            )
            // The same unit sets the gaps around the back-to-session box: 8 dp times 2.5 gives 20
            // dp.
            val verticalPadding = 8.dp
            reasons.forEach { reason ->
                WelrevikHighlightTextBox(
                        text = reason.text,
                        state = mapReasonToBoxHighlight(
                                reason = reason.entity,
                                selectedReason = selectedReason,
                        ),
                        onClick = { onReasonSelected(reason.entity) },
                )
                Spacer(modifier = Modifier.size(verticalPadding))
            }
            Spacer(modifier = Modifier.size(verticalPadding * 2.5F))
            WelrevikHighlightTextBox(
                    text = goBackButtonText,
                    stroke = BorderStroke(1.dp, WelrevikTheme.colors.onPrimary),
                    onClick = { onGoBackButtonClicked() },
            )
            Spacer(modifier = Modifier.size(verticalPadding * 2.5F))
            // None means nothing has been picked yet, so skipping is offered. Any real selection
            // swaps in the next button, both with the same 120 dp minimum width.
            if (selectedReason == ShortSessionReasonEntity.None) {
                WelrevikOutlinedButton(
                    text = skipButtonText,
                    onClick = onSkipButtonClicked,
                    modifier = Modifier.defaultMinSize(minWidth = 120.dp)
                )
            } else {
                WelrevikGradientButton(
                    text = nextButtonText,
                    onClick = onNextButtonClicked,
                    modifier = Modifier.defaultMinSize(minWidth = 120.dp)
                )
            }
        }
    }
}

/**
 * Uses plain equality, so only the entry whose entity equals the selected one is drawn On, and all
 * others are Off.
 */
private fun mapReasonToBoxHighlight(reason: ShortSessionReasonEntity, selectedReason: ShortSessionReasonEntity): HighlightState = if (reason != selectedReason) HighlightState.Off else HighlightState.On

/**
 * With WrongChannel selected and an empty reason list, the preview shows the headline, the back
 * box and the next button.
 */
@Preview
@Composable
private fun PreviewShortSessionFeedbackComposable() {
    ShortSessionFeedbackComposable(
            selectedReason = ShortSessionReasonEntity.WrongChannel,
    )
}
