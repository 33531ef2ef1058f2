/*
 * Page frame: a full-width column whose first row is a fixed-height header bar with a tappable
 * back arrow at its start and a logo in its middle, followed by the caller's content in the same
 * column. The back arrow only runs the supplied callback, which does nothing by default.
 */
package com.quanovia.quanovia.ui.compose.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp

import com.quanovia.quanovia.R

@Composable
fun WelrevikScaffold(
    modifier: Modifier = Modifier,
    onBackClick: () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit
) {

    // fillMaxWidth comes before the caller's modifier, so the frame always spans the available
    // width, and any padding or size the caller adds is applied after it, inside that width.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .padding(horizontal = 15.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // clickable comes before width and padding, so the tap target covers the whole
            // 40dp-wide area, while the 8dp padding shrinks only the drawn arrow.
            Image(
                imageVector = ImageVector.vectorResource(R.drawable.ic_arrow_back),
                contentDescription = "back",
                modifier = Modifier
                    .clickable(onClick = onBackClick)
                    .align(Alignment.CenterStart)
                    .width(40.dp)
                    .padding(8.dp),
            )
            // The logo is aligned to the Box centre rather than placed after the arrow, so it
            // stays in the middle of the bar whatever the arrow's width.
            Image(
                painter = painterResource(R.drawable.ic_welrevik_home_screen),
                contentDescription = "logo",
                modifier = Modifier.align(Alignment.Center)
            )
        }
        content()
    }
}
