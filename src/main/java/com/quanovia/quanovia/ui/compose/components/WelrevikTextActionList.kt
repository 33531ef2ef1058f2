/*
 * Renders a full-width, centered column of tappable text rows, one per TextAction, each drawn by
 * WelrevikSubtitle with the item's text and click action. Highlighted items get a 22sp semibold h6
 * style in opaque blue. The others use normal-weight h6 in a slightly translucent blue. Rows
 * follow list order, and an empty list gives an empty column.
 */
package com.quanovia.quanovia.ui.compose.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quanovia.quanovia.ui.compose.themes.WelrevikTheme

@Composable
fun WelrevikTextActionList(
    list: List<TextAction>,
    modifier: Modifier = Modifier
) {
    // fillMaxWidth comes first, so the caller's modifier can add padding or constraints on top of
    // full width.
    Column(modifier = Modifier
        .fillMaxWidth()
        .then(modifier), horizontalAlignment = Alignment.CenterHorizontally) {
        list.forEach {
            // Each row gets a divider above it, so there is no divider after the last row.
            Divider(color = with(WelrevikTheme) { colors.dividerColor }, thickness = 1.dp)
            val text = it.text
            val click = it.action
            val textColor = when {
                // Both colors share the same RGB. The alpha is 0xFF (opaque) for highlighted rows
                // and 0xEE (about 93%) for the rest.
                it.highlight -> Color(0xFF437FF9)
                else -> Color(0xEE437FF9)
            }
            // The 20dp padding becomes the outer modifier, so it sits outside the row's clickable
            // area.
            WelrevikSubtitle(
                text = text,
                color = textColor,
                modifier = Modifier.padding(vertical = 20.dp),
                style = if (it.highlight) WelrevikTheme.typography.h6.copy(
                    fontSize = 22.sp,
                    fontWeight = FontWeight.SemiBold
                ) else WelrevikTheme.typography.h6.copy(fontWeight = FontWeight.Normal),
                onClick = click
            )
        }
    }
}

@Preview
@Composable
private fun PreviewWelrevikTextActionList() {
    Column(
        modifier = Modifier.padding(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // One highlighted and one plain item show both styles together.
        WelrevikTextActionList(
            listOf(
                TextAction("Scan Again", highlight = true),
                TextAction("Check QuickTune"),
            )
        )
    }
}
