/*
 * Declares a two-value switch whose values are Off and On.
 */
package com.quanovia.quanovia.ui.compose.components

enum class HighlightState {
    Off,
    On
}
