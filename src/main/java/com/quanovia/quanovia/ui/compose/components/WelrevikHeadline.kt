/*
 * Renders a centered headline by wrapping Material Text, fixing center alignment and supplying
 * theme defaults for color and style, with a preview that shows a two-line headline.
 */
package com.quanovia.quanovia.ui.compose.components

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

/**
 * Every parameter has a default (empty text, white, the theme's h6 style), and only the alignment
 * is fixed, so callers can override everything else.
 */
@Composable
fun WelrevikHeadline(
    modifier: Modifier = Modifier,
    text: String = "",
    color: Color = Color.White,
    style: TextStyle = WelrevikTheme.typography.h6,
) {
    Text(
        text = text,
        modifier = modifier,
        color = color,
        textAlign = TextAlign.Center,
        style = style
    )
}

@Preview
@Composable
private fun PreviewWelrevikHeadline() {
    Column(
        modifier = Modifier.padding(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The embedded newline splits the headline into two lines, and each line is centered
        // within the Text's width.
        WelrevikHeadline(text = "Which channel\ndid you try to scan?")
    }
}
