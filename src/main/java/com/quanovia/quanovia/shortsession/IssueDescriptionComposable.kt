/*
 * Shows a headline, a text box of up to four lines and a next button, stacked in a padded column.
 * The view model overload reads the current text from the view model's flow and sends edits and
 * the next click back to view model methods. The text box is controlled: it shows only the value
 * passed in, so typed text appears once the flow emits it. The stateless overload takes its
 * strings from FirebaseCfg by default, and the preview calls it with literal strings.
 */
package com.quanovia.quanovia.shortsession

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.quanovia.quanovia.player.PlayerActivityViewModel
import com.quanovia.quanovia.ui.compose.components.WelrevikEditTextBox
import com.quanovia.quanovia.ui.compose.components.WelrevikGradientButton
import com.quanovia.quanovia.ui.compose.components.WelrevikHeadline
import com.quanovia.quanovia.ui.compose.themes.WelrevikTheme
import com.quanovia.quanovia.utils.FirebaseCfg

@Composable
fun IssueDescriptionComposable(viewModel: PlayerActivityViewModel) {
    // The delegated value recomposes on each new emission, and collection pauses while the
    // lifecycle is below STARTED.
    val issueDescriptionText by viewModel.issueDescriptionText.collectAsStateWithLifecycle()

    IssueDescriptionComposable(
        textBoxContentText = issueDescriptionText,
        onTextChanged = viewModel::onIssueDescriptionTextChanged,
        onNextButtonClicked = viewModel::onIssueDescriptionNextButtonClicked
    )
}

@Composable
fun IssueDescriptionComposable(
    headlineText: String = FirebaseCfg.getString("asset_short_session_feedback_issue_description_headline_text"),
    textBoxHintText: String = FirebaseCfg.getString("asset_short_session_feedback_issue_description_hint_text"),
    nextButtonText: String = FirebaseCfg.getString("asset_generic_next_text"),
    textBoxContentText: String = "",
    onTextChanged: (String) -> Unit = { },
    onNextButtonClicked: () -> Unit = { }
) {
    // Remembered so the same requester survives recomposition; the text box receives it through
    // requester, which lets the effect below move focus to it.
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    // Focus the issue description text box and show the keyboard when the screen is displayed.
    LaunchedEffect(Unit) {
        // The Unit key runs this once each time the composable enters composition, not on every
        // recomposition.
        focusRequester.requestFocus()
        // The controller can be null where no soft keyboard is available, and then nothing is
        // shown.
        keyboardController?.show()
    }

    WelrevikTheme {
        Column(
            modifier = Modifier
                .padding(horizontal = 45.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.size(18.dp))
            WelrevikHeadline(text = headlineText)
            Spacer(Modifier.size(18.dp))
            WelrevikEditTextBox(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(120.dp),
                value = textBoxContentText,
                placeholder = textBoxHintText,
                maxLines = 4,
                onValueChange = onTextChanged,
                requester = focusRequester
            )
            Spacer(Modifier.size(18.dp))
            WelrevikGradientButton(
                text = nextButtonText,
                onClick = onNextButtonClicked
            )
        }
    }
}

@Preview
@Composable
private fun PreviewIssueDescriptionComposable() {
    // Positional arguments fill headline, hint and button text, while content stays empty and both
    // callbacks do nothing.
    IssueDescriptionComposable(
        "What was it?",
        "Please describe what was the issue",
        "Next"
    )
}
