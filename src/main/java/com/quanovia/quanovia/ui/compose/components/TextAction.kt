/*
 * Label text with a highlight flag and a callback that defaults to doing nothing.
 */
package com.quanovia.quanovia.ui.compose.components

data class TextAction(
    val text: String,
    val highlight: Boolean = false,
    val action: () -> Unit = {}
)
