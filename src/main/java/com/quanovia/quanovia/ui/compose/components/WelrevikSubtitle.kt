/*
 * Renders a text block that is white, centered and in the theme's body2 style unless the caller
 * overrides these, and makes the whole text clickable. The preview places one sample in a padded,
 * centered column.
 */
package com.quanovia.quanovia.ui.compose.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quanovia.quanovia.ui.compose.themes.WelrevikTheme

@Composable
fun WelrevikSubtitle(
    modifier: Modifier = Modifier,
    text: String = "",
    color: Color = Color.White,
    style: TextStyle = WelrevikTheme.typography.body2,
    textAlign: TextAlign = TextAlign.Center,
    onClick: () -> Unit = {},
) {
    // The caller's modifier comes before clickable, so any padding it carries lies outside the tap
    // area. With the default empty onClick, the text still reacts to taps with press feedback.
    Text(
        text = text,
        color = color,
        modifier = modifier.clickable { onClick.invoke() },
        textAlign = textAlign,
        style = style
    )
}

@Preview
@Composable
private fun PreviewWelrevikSubtitle() {
    Column(
        modifier = Modifier.padding(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The newline in the sample makes a two-line centered layout.
        WelrevikSubtitle(
            text = "Check the list of\nsupported channels"
        )
    }
}
