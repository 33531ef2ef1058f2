/*
 * Lets the presenter push the three remote texts into the dialog.
 */
package com.quanovia.quanovia.ui.popup.thanksdialog;

interface ThanksDialogView {

    void updateTexts(String titleRemoteConfig, String bodyTextRemoteConfig, String closeRemoteConfig);
}
