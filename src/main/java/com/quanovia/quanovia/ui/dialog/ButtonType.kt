/*
 * Selects which background and text colour a dialog button is drawn with.
 */
package com.quanovia.quanovia.ui.dialog

enum class ButtonType
{
    BORDERED,
    FILLED
}
