/*
 * Receives the tap on the location permission dialog's next button.
 */
package com.quanovia.quanovia.ui.dialog

interface LocationPermissionRequestListener {
    fun onNextButtonClick()
}
