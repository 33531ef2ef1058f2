/*
 * Draws the caller's content full-screen and, while loading, covers it with a dimmed layer that
 * consumes taps, with a spinner centred on top. The outer Box stacks its children in order, so the
 * content lies under the overlay and the indicator lies above both. When not loading, the overlay
 * stays in place but is transparent and has no click handler, so touches reach the content.
 */
package com.quanovia.quanovia.ui.compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.quanovia.quanovia.ui.compose.themes.WelrevikTheme

@Composable
fun BlockingProgressContainer(
    isLoading: Boolean = false,
    content: @Composable BoxScope.() -> Unit = {},
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The content is drawn first, so every later child of the Box is layered above it.
        content()
        // Overlay that dims the content and swallows clicks while loading
        Box(
            modifier = if (isLoading) {
                Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.7f))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { }
                    )
            } else {
                Modifier
                    .fillMaxSize()
                    .background(Color.Transparent)
            }
        ) {}

        if (isLoading) {
            // The spinner appears only while loading. It is aligned to the centre of the full-size
            // Box, overriding the Box's TopStart default.
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = WelrevikTheme.colors.onPrimary,
            )
        }
    }
}
