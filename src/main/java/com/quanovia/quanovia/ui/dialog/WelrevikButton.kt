/*
 * Pairs a button's label with the action it runs when clicked.
 */
package com.quanovia.quanovia.ui.dialog

data class WelrevikButton(val text: String, val onClick: () -> Unit)
