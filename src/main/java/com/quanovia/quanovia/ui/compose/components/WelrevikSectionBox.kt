/*
 * Card that fills the width on the theme's section-box colour and shape, and centres the caller's
 * content both horizontally and vertically.
 */
package com.quanovia.quanovia.ui.compose.components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.quanovia.quanovia.ui.compose.themes.WelrevikTheme

@Composable
fun WelrevikSectionBox(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier comes after background and animateContentSize, so caller padding lands
    // inside the coloured shape, and changes in content height animate instead of jumping.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = with(WelrevikTheme) { colors.sectionBoxBackgroundColor },
                with(WelrevikTheme) { shapes.sectionBox }
            )
            .animateContentSize()
            .then(modifier),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center

    ) {
        content()
    }
}
