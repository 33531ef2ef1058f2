/*
 * Builds the app's dialogs. Most factories return a WelrevikDialog made from an icon resource,
 * title, body, an optional fifth value and a list of WelrevikButton label/callback pairs, while
 * the last three methods use the platform AlertDialog.Builder. Labels and fixed texts are read
 * from FirebaseCfg.getString by key each time a method runs. The createDefault methods and
 * createOfflineDialog hand off to createErrorDialog or createInfoDialog. Methods named create only
 * return the dialog and the caller must show it; showAlertDialog builds and shows at once.
 */
package com.quanovia.quanovia.utils

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import com.quanovia.quanovia.R
import com.quanovia.quanovia.ui.dialog.WelrevikButton
import com.quanovia.quanovia.ui.dialog.WelrevikDialog

/**
 * Provides static methods to create dialogs and also show alert messages.
 */
object DialogUtil {
    /**
     * Kotlin evaluates the buttonText default on each call, so the label is whatever FirebaseCfg
     * returns at that moment; onButtonClick defaults to an empty lambda.
     */
    fun createInfoDialog(
        context: Context,
        icon: Int? = null,
        titleText: String? = null,
        bodyText: String? = null,
        buttonText: String = FirebaseCfg.getString("asset_generic_ok_text"),
        onButtonClick: () -> Unit = {},
    ) : Dialog {
        // The fifth argument, which createFeedbackDialog fills with placeholder text, is null
        // here, and there is a single button.
        return WelrevikDialog(
            context,
            icon,
            titleText,
            bodyText,
            null,
            listOf(WelrevikButton(buttonText, onButtonClick)),
        )
    }

    fun createErrorDialog(
        context: Context,
        titleText: String? = null,
        bodyText: String? = null,
        closeButtonText: String = FirebaseCfg.getString("asset_close_text"),
        onCloseButtonClick: () -> Unit = {},
    ) : Dialog {
        // Same layout as the info dialog, but the icon is always R.drawable.ic_error.
        return WelrevikDialog(
            context,
            R.drawable.ic_error,
            titleText,
            bodyText,
            null,
            listOf(WelrevikButton(closeButtonText, onCloseButtonClick)),
        )
    }

    fun createLocationPermissionRequestDialog(context: Context, onAllowButtonClick: () -> Unit, onCancelButtonClick: () -> Unit = {}) : Dialog {
        // Buttons appear in list order: allow first, then cancel; only onAllowButtonClick is
        // required.
        return WelrevikDialog(
            context,
            R.drawable.ic_location_off,
            FirebaseCfg.getString("asset_location_required_title_text"),
            FirebaseCfg.getString("asset_location_permission_text"),
            null,
            listOf(
                WelrevikButton(
                    FirebaseCfg.getString("asset_generic_allow_text"),
                    onAllowButtonClick
                ),
                WelrevikButton(
                    FirebaseCfg.getString("asset_generic_cancel_text"),
                    onCancelButtonClick
                )
            ),
        )
    }

    fun createFeedbackDialog(context: Context, onTextInputHandlingButtonClick: (text: String) -> Unit, onCancelButtonClick: () -> Unit = {}) : Dialog {
        // The body is null and the fifth argument carries the placeholder text; the send button
        // gets an empty lambda, while onTextInputHandlingButtonClick, which takes a String, is
        // passed to WelrevikDialog as an extra last argument.
        return WelrevikDialog(
            context,
            R.drawable.ic_feedback,
            FirebaseCfg.getString("asset_feedback_title"),
            null,
            FirebaseCfg.getString("asset_feedback_placeholder_text"),
            listOf(
                WelrevikButton(FirebaseCfg.getString("asset_feedback_send_text"), {}),
                WelrevikButton(
                    FirebaseCfg.getString("asset_feedback_no_thanks_text"),
                    onCancelButtonClick
                )
            ),
            onTextInputHandlingButtonClick,
        )
    }

    fun createThanksForFeedbackDialog(context: Context) : Dialog {
        // Takes no callbacks; its one close button runs an empty lambda.
        return WelrevikDialog(
            context,
            R.drawable.ic_folded_hands,
            FirebaseCfg.getString("asset_feedback_thank_you_text"),
            FirebaseCfg.getString("asset_surveys_thank_you_text"),
            null,
            listOf(WelrevikButton(FirebaseCfg.getString("asset_close_text"), {}))
        )
    }

    fun createThanksForFeedbackDialog(context: Context, onLogOutButtonClick: () -> Unit, onCancelButtonClick: () -> Unit = {}) : Dialog {
        // The first button runs onLogOutButtonClick and the second, labelled with the generic
        // cancel text, runs onCancelButtonClick.
        return WelrevikDialog(
            context,
            R.drawable.ic_logout,
            FirebaseCfg.getString("asset_logout_dialog_title_text"),
            FirebaseCfg.getString("asset_logout_confirmation_text"),
            null,
            listOf(
                WelrevikButton(
                    FirebaseCfg.getString("asset_dialog_button_logout_text"),
                    onLogOutButtonClick
                ),
                WelrevikButton(
                    FirebaseCfg.getString("asset_generic_cancel_text"),
                    onCancelButtonClick
                )
            )
        )
    }

    /** This is the default method to get a fully equipped error dialog.  */
    @JvmStatic
    fun createDefaultErrorDialog(
        context: Context,
        titleText: String?,
        bodyText: String?,
    ): Dialog {
        // @JvmStatic lets Java call this statically, and because Java cannot use Kotlin default
        // arguments, this overload gives it a three-argument form with the default close text and
        // an empty callback.
        return createErrorDialog(context, titleText, bodyText)
    }

    /** This is the default method to get a fully equipped error dialog with action on close button  */
    fun createDefaultErrorDialog(
        context: Context,
        titleText: String?,
        bodyText: String?,
        onClick: () -> Unit,
    ): Dialog {
        // The callback is passed by name so closeButtonText, which comes before it, keeps its
        // default.
        return createErrorDialog(context, titleText, bodyText, onCloseButtonClick = onClick)
    }

    /** This is the default method to get a fully equipped info dialog.  */
    @JvmStatic
    fun createDefaultInfoDialog(
        context: Context,
        icon: Int?,
        titleText: String?,
        bodyText: String?,
    ): Dialog {
        // Leaves buttonText and onButtonClick at their defaults, giving one generic OK button.
        return createInfoDialog(context, icon, titleText, bodyText)
    }

    fun createOfflineDialog(
        context: Context,
        onCloseButtonClick: () -> Unit = {},
    ): Dialog {
        // Title and body keys are fixed; only the close callback varies.
        return createErrorDialog(
            context,
            FirebaseCfg.getString("asset_network_access_required_title_text"),
            FirebaseCfg.getString("asset_no_network_text"),
            onCloseButtonClick = onCloseButtonClick
        )
    }

    fun createWarningDialog(
        context: Context,
        titleText: String? = null,
        bodyText: String? = null,
        onPositiveButtonClick: () -> Unit,
        onNegativeButtonClick: () -> Unit = {},
    ): Dialog {
        // The continue button runs onPositiveButtonClick; the cancel button runs
        // onNegativeButtonClick, an empty lambda by default.
        return WelrevikDialog(
            context,
            R.drawable.ic_warning,
            titleText,
            bodyText,
            null,
            listOf(
                WelrevikButton(FirebaseCfg.getString("asset_stop_alert_continue"), onPositiveButtonClick),
                WelrevikButton(FirebaseCfg.getString("asset_generic_cancel_text"), onNegativeButtonClick)))
    }

    @JvmStatic
    fun createStartupNoInternetDialog(
        context: Context,
        onButtonClick: () -> Unit,
    ): Dialog {
        // One exit button, and onButtonClick has no default, so callers must supply it.
        return WelrevikDialog(
            context,
            R.drawable.ic_cloud_off,
            FirebaseCfg.getString("asset_no_network_text"),
            FirebaseCfg.getString("asset_initial_required_connection_text"),
            null,
            listOf(WelrevikButton(FirebaseCfg.getString("asset_generic_exit_text"), onButtonClick)),
        )
    }

    /**
     * Provides a simple alert method.
     *
     * @param clickListener the click handler for this dialog
     */
    @JvmStatic
    fun showAlertDialog(
        context: Context?,
        message: String?,
        clickListener: DialogInterface.OnClickListener?
    ) {
        // setCancelable(false) blocks back presses and outside touches, leaving the positive
        // button as the only way to dismiss; this overload uses the default theme.
        AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(FirebaseCfg.getString("asset_ok_text"), clickListener)
                .create()
                .show()
    }

    fun showAlertDialog(context: Context?, message: String?) {
        // Unlike the overload above, this one applies R.style.AlertDialogTheme, and its null
        // listener makes OK only dismiss the dialog.
        AlertDialog.Builder(context, R.style.AlertDialogTheme)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(FirebaseCfg.getString("asset_ok_text"), null)
            .create()
            .show()
    }

    fun createBatterySaverDialog(
            context: Context?,
            positiveClickListener: DialogInterface.OnClickListener?
    ) : AlertDialog {
        // Returned unshown, so the caller must call show(); the negative button's null listener
        // only dismisses it.
        return AlertDialog.Builder(context)
                .setTitle(FirebaseCfg.getString("asset_battery_saver_title_text"))
                .setMessage(FirebaseCfg.getString("asset_battery_saver_sub_title_text"))
                .setCancelable(false)
                .setPositiveButton(FirebaseCfg.getString("asset_battery_saver_setting_button_text"), positiveClickListener)
                .setNegativeButton(FirebaseCfg.getString("asset_battery_saver_cancel_button_text"), null)
                .create()
    }
}
