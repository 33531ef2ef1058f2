/*
 * Draws a full-width clickable card holding white text, whose fill switches between the theme
 * background color and the theme primary color according to a HighlightState, giving a selectable
 * option box. The border defaults to a 1dp primary-color stroke, so an Off box appears outlined
 * and an On box appears filled in the same color. The preview stacks one Off box and one On box,
 * separated by a spacer.
 */
package com.quanovia.quanovia.ui.compose.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.quanovia.quanovia.ui.compose.themes.WelrevikTheme

/**
 * The clickable Card overload is marked experimental, which this opt-in acknowledges.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun WelrevikHighlightTextBox(
    text: String,
    state: HighlightState = HighlightState.Off,
    stroke: BorderStroke = BorderStroke(1.dp, WelrevikTheme.colors.primary),
    onClick: () -> Unit,
) {
    // Only Off keeps the background fill; any other state gets the primary fill.
    val backgroundColor =
        if (state == HighlightState.Off) WelrevikTheme.colors.background else WelrevikTheme.colors.primary

    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = with(WelrevikTheme) { WelrevikTheme.shapes.textBox },
        backgroundColor = backgroundColor,
        border = stroke
    ) {
        // The text stays white in both states, so only the card fill and border signal the
        // highlight.
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 12.dp),
            color = Color.White,
            textAlign = TextAlign.Start,
            style = MaterialTheme.typography.subtitle1
        )
    }
}

@Preview
@Composable
private fun PreviewWelrevikHighlightTextBox() {
    // One Int is used both for the column padding and for the gap between the two boxes.
    val padding = 10

    Column(
        modifier = Modifier.padding(padding.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        WelrevikHighlightTextBox(
            text = "Hello",
            onClick = {},
        )

        Spacer(Modifier.size(padding.dp))

        WelrevikHighlightTextBox(
            text = "World",
            state = HighlightState.On,
            onClick = {},
        )
    }
}
