/*
 * Draws the survey part of the player screen. It reads the current question, answers, selection
 * and typed text from the view model as lifecycle-aware state, and sends clicks and text edits
 * back through the view model's callbacks. The body picks one of three layouts: a thank-you view
 * when the headline is empty, a free-text box when there are no answer items, and a list of
 * choices otherwise. The view model holds all survey state, and the composables here only render
 * it.
 */
package com.quanovia.quanovia.survey

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.quanovia.quanovia.R
import com.quanovia.quanovia.player.PlayerActivityViewModel
import com.quanovia.quanovia.player.PlayerControls
import com.quanovia.quanovia.ui.compose.components.HighlightState
import com.quanovia.quanovia.ui.compose.components.WelrevikEditTextBox
import com.quanovia.quanovia.ui.compose.components.WelrevikGradientButton
import com.quanovia.quanovia.ui.compose.components.WelrevikHeadline
import com.quanovia.quanovia.ui.compose.components.WelrevikHighlightTextBox
import com.quanovia.quanovia.ui.compose.components.WelrevikOutlinedButton
import com.quanovia.quanovia.ui.compose.themes.WelrevikTheme
import com.quanovia.quanovia.utils.FirebaseCfg

@Composable
fun SurveyScreen(viewModel: PlayerActivityViewModel) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val headlineText = viewModel.surveyHeadlineText.collectAsStateWithLifecycle().value
        val selectedIndex = viewModel.surveySelectedItemIndex.collectAsStateWithLifecycle().value
        val inputBoxText = viewModel.surveyInputBoxText.collectAsStateWithLifecycle().value
        val inputBoxHint = viewModel.surveyInputBoxHint.collectAsStateWithLifecycle().value
        val items = viewModel.surveyItems.collectAsStateWithLifecycle().value

        // weight(1f) gives the survey body whatever height the buttons and the 200dp controls
        // leave over, so a long question cannot push the controls off screen.
        SurveyComposable(
            modifier = Modifier.weight(1f),
            headlineText = headlineText,
            inputBoxHint = inputBoxHint,
            inputBoxText = inputBoxText,
            items = items,
            selectedItemIndex = selectedIndex,
            onItemSelected = viewModel::onSurveyItemClicked,
            onInputBoxTextChanged = viewModel::onSurveyInputBoxTextChanged
        )

        // The buttons appear only while a question is shown. An empty headline means the thank-you
        // view, which has no skip or next step.
        if (headlineText.isNotEmpty()) SurveyButtons(
            inputBoxText, selectedIndex,
            viewModel::onSurveySkipButtonClicked,
            viewModel::onSurveyNextButtonClicked
        )

        val playerControlHeight = 200.dp

        // Setting heightIn min and max to the same value, then requiredHeight, pins the controls
        // to exactly 200dp whatever constraints the parent passes. The 100dp bottom padding is
        // added on top of that height.
        PlayerControls(
            modifier = Modifier
                .padding(bottom = 100.dp)
                .heightIn(min = playerControlHeight, max = playerControlHeight)
                .requiredHeight(playerControlHeight),
            viewModel
        )
    }
}

@Composable
private fun SurveyComposable(
    modifier: Modifier = Modifier,
    headlineText: String = "",
    inputBoxHint: String = "",
    inputBoxText: String = "",
    items: List<String> = listOf(),
    selectedItemIndex: Int = -1,
    onItemSelected: (Int) -> Unit = {},
    onInputBoxTextChanged: (String) -> Unit = {}
) {
    WelrevikTheme {
        val horizontalPadding = 20.dp
        val spacing = 18.dp

        // The horizontal padding goes before the caller's modifier, so the weight from
        // SurveyScreen applies to the padded column.
        Column(
            modifier = Modifier
                .padding(horizontal = horizontalPadding)
                .then(modifier),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Branch order matters: an empty headline wins even if items is not empty. For
            // example, headline "Q" with items [] gives the text input, and headline "Q" with two
            // items gives the choice list.
            if (headlineText.isEmpty()) {
                SurveyThankYouScreen(horizontalPadding)
            } else if (items.isEmpty()) {
                SurveyTextInputScreen(
                    headlineText, inputBoxText, inputBoxHint,
                    horizontalPadding, onInputBoxTextChanged
                )
            } else {
                SurveyMultipleChoicesScreen(
                    headlineText, items, spacing,
                    selectedItemIndex, horizontalPadding, onItemSelected
                )
            }
        }
    }
}

@Composable
fun SurveyHeadline(headlineText: String, spacing: Dp) {
    WelrevikHeadline(
        modifier = Modifier
            .padding(vertical = spacing / 2),
        text = headlineText
    )
}

@Composable
private fun SurveyThankYouScreen(spacing: Dp) {
    Spacer(modifier = Modifier.height(spacing))
    Image(
        imageVector = ImageVector.vectorResource(R.drawable.thumbsup),
        contentDescription = "thumbs_up"
    )
    WelrevikHeadline(
        modifier = Modifier
            .padding(vertical = spacing / 2),
        text = FirebaseCfg.getString("asset_surveys_thank_you_text")
    )
}

@Composable
private fun SurveyTextInputScreen(
    headlineText: String,
    inputBoxText: String,
    inputBoxHint: String,
    spacing: Dp,
    onInputBoxTextChanged: (String) -> Unit
) {
    SurveyHeadline(headlineText, spacing)
    WelrevikEditTextBox(
        modifier = Modifier
            .fillMaxWidth()
            .height(150.dp),
        value = inputBoxText,
        placeholder = inputBoxHint,
        maxLines = 5,
        onValueChange = onInputBoxTextChanged,
    )
}

@Composable
private fun SurveyMultipleChoicesScreen(
    headlineText: String,
    items: List<String>,
    spacing: Dp,
    selectedItemIndex: Int,
    headlineSpacing: Dp,
    onItemSelected: (Int) -> Unit
) {
    SurveyHeadline(headlineText, headlineSpacing / 2)
    // The 300dp cap makes a long answer list scroll inside its own area instead of growing the
    // column.
    LazyColumn(
        modifier = Modifier
            .heightIn(max = 300.dp)
    ) {
        itemsIndexed(items) { i, text ->
            if (i > 0) Spacer(modifier = Modifier.height(spacing / 2))

            val highlight = mapIndexToBoxHighlight(selectedItemIndex, i)

            WelrevikHighlightTextBox(
                text = text,
                state = highlight,
                onClick = { onItemSelected(i) }
            )
        }
    }
}

@Composable
private fun SurveyButtons(
    inputBoxText: String,
    selectedItemIndex: Int,
    onSkipClicked: () -> Unit,
    onNextClicked: () -> Unit
) {
    val buttonHeight = 50.dp
    val spacing = 18.dp

    // remember reads each label once, when the buttons enter the composition, and keeps it across
    // recompositions.
    val nextText = remember { FirebaseCfg.getString("asset_generic_next_text") }
    val skipText = remember { FirebaseCfg.getString("asset_generic_skip_text") }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = buttonHeight, max = buttonHeight)
            .requiredHeight(buttonHeight),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        WelrevikOutlinedButton(
            text = skipText,
            onClick = onSkipClicked
        )

        Spacer(modifier = Modifier.width(spacing))

        // Next is enabled when there is typed text or a selected answer. -1 means nothing is
        // selected, so an empty box with index -1 disables it, while index 0 enables it.
        val enabled = inputBoxText.isNotEmpty() || selectedItemIndex > -1

        WelrevikGradientButton(
            text = nextText,
            enabled = enabled,
            onClick = onNextClicked
        )
    }
}

/**
 * Returns On only for the item whose index matches the selection. With -1, no item matches,
 * because list positions start at 0.
 */
internal fun mapIndexToBoxHighlight(selectedIndex: Int, itemIndex: Int) = if (selectedIndex == itemIndex) {
    HighlightState.On
} else {
    HighlightState.Off
}

@Preview(showBackground = true)
@Composable
private fun PreviewSurveyComposable() {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SurveyComposable(
            headlineText = "Question 1 Question 1 Question 1 Question 1 Question 1 Question 1",
            items = listOf("Answer 1", "Answer 2", "Answer 3", "Answer 4"),
            selectedItemIndex = 1,
        )

        SurveyComposable(
            headlineText = "Question 2 Question 2 Question 2 Question 2 Question 2 Question 2",
            inputBoxHint = "This is a hint"
        )

        SurveyComposable(
            headlineText = "Question 3 Question 3 Question 3 Question 3 Question 3 Question 3",
            inputBoxText = "This is a user answer"
        )
    }
}
