/*
 * Callback contract invoked with no arguments when something is dismissed.
 */
package com.quanovia.quanovia.ui.dialog

interface OnDismissListener {
    fun onDismiss()
}
