/*
 * Provides a themed, outlined text input built on the Material OutlinedTextField, taking its
 * colours and shape from WelrevikTheme unless the caller overrides them. The box keeps no text
 * state of its own: it always shows the value passed in, and edits reach the caller only through
 * onValueChange, which must feed the new text back as value. A preview renders two sample boxes.
 */
package com.quanovia.quanovia.ui.compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quanovia.quanovia.ui.compose.themes.WelrevikTheme

/**
 * With the default no-op onValueChange, typing does not change the shown text. The caller's
 * modifier is applied after the shaped background and before the focus requester, so padding it
 * adds lands inside the background.
 */
@Composable
fun WelrevikEditTextBox(
    modifier: Modifier = Modifier,
    value: String = "",
    placeholder: String = "",
    maxLines: Int = 1,
    primaryColor: Color = WelrevikTheme.colors.primary,
    backgroundColor: Color = WelrevikTheme.colors.background,
    shape: Shape = with(WelrevikTheme) { shapes.textBox },
    textColor: Color = WelrevikTheme.colors.onPrimary,
    placeholderColor: Color = WelrevikTheme.colors.onPrimary.copy(alpha = 0.65f),
    onValueChange: ((String) -> Unit) = { _ -> },
    requester: FocusRequester = FocusRequester()
) {
    // Focused and unfocused indicator colours are both primaryColor, so the outline does not
    // change colour when focus moves.
    val colors = TextFieldDefaults.textFieldColors(
        textColor = textColor,
        focusedIndicatorColor = primaryColor,
        unfocusedIndicatorColor = primaryColor,
        placeholderColor = placeholderColor
    )

    // background color,parameterized shape,and remaining modifying for extra customization
    androidx.compose.material.OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .background(backgroundColor, shape)
            .then(modifier)
            .focusRequester(requester),
        readOnly = false,
        placeholder = { androidx.compose.material.Text(placeholder) },
        singleLine = false,
        maxLines = maxLines,
        colors = colors
    )

}

/**
 * Shows an empty box with its placeholder and a filled box, spaced 10 dp apart, using the theme
 * defaults.
 */
@Composable
@Preview(showBackground = true)
private fun PreviewWelrevikEditTextBox() {
    Column(
        modifier = Modifier.padding(10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        WelrevikEditTextBox(placeholder = "Example hint")
        Spacer(modifier = Modifier.size(10.dp))
        WelrevikEditTextBox(value = "Example content")
    }
}
