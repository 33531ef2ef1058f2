/*
 * Draws a badge showing how many channels in the list are quick-tune, shaped as a BoxScope content
 * lambda.
 */
package com.quanovia.quanovia.ui.quicktune

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Badge
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quanovia.quanovia.data.network.model.ChannelsResponse

class QuickTuneBadgedBoxContent(
    private val textColor: Color,
    private val listItems: List<ChannelsResponse>,
    private val backgroundColor: Color
) {
    @Composable
    operator fun invoke(scope: BoxScope) {
        // Colors are swapped relative to the list rows: the badge is filled with textColor and the
        // digits are drawn in backgroundColor.
        Badge(modifier = Modifier.padding(start = 8.dp, top = 8.dp), backgroundColor = textColor) {
            // The count is recomputed on each composition; with five items of which three are
            // quick-tune, the badge reads "3".
            Text(
                text = "${listItems.count { it.isQuickTune() }}",
                color = backgroundColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold)
        }
    }
}
