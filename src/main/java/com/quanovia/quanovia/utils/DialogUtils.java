/*
 * Builds and shows standard alert dialogs: a list choice, plain messages, an allow/deny prompt, an
 * unsupported-area notice, a battery saver prompt and server errors. Button labels come from
 * remote config by fixed keys. Only the list variant takes cancellability from its caller; every
 * other dialog is non-cancellable, so the user must press a button. Each method shows its dialog
 * at once except showBatterySaverDialog, which returns the dialog for the caller to show.
 */
package com.quanovia.quanovia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quanovia.quanovia.R;

public class DialogUtils {

    /**
     * Shows a titled list. clickListener receives the index of the tapped item, and the negative
     * button runs negativeButtonClick.
     */
    public static void alertDialogShow(
            Context context,
            String title,
            String[] items,
            boolean cancellable,
            DialogInterface.OnClickListener clickListener,
            String negativeButton,
            DialogInterface.OnClickListener negativeButtonClick) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setCancelable(cancellable)
                .setItems(items, clickListener)
                .setNegativeButton(negativeButton, negativeButtonClick)
                .create()
                .show();
    }

    /**
     * The OK button runs clickListener and the dialog then closes; because it cannot be cancelled,
     * OK is the only way out.
     */
    public static void alertDialogShow(Context context, String text, DialogInterface.OnClickListener clickListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(FirebaseCfg.getString("asset_ok_text"), clickListener)
                .create();

        alertDialog.show();
    }

    /**
     * Like the overload above but themed and with no listener, so OK only dismisses the dialog.
     */
    public static void alertDialogShow(Context context, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(FirebaseCfg.getString("asset_ok_text"), null)
                .create();
        dialog.show();
    }

    /**
     * Only the allow button runs clickListener. Deny just dismisses, so a caller cannot react to a
     * refusal through this overload.
     */
    public static void alertDialogShow(
            Context context,
            String title,
            String message,
            DialogInterface.OnClickListener clickListener) {

        AlertDialog dialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(FirebaseCfg.getString("asset_dialog_button_allow_text"), clickListener)
                .setNegativeButton(FirebaseCfg.getString("asset_dialog_button_deny_text"), null)
                .create();
        dialog.show();
    }

    public static void showUnSupportedAreaDialog(Context context, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(FirebaseCfg.getString("asset_ok_text"), null)
                .create();
        // The event is logged before the dialog appears, so it is recorded even if show then
        // fails.
        EventUtils.logEvent("not_supported_area_screen", true, false);
        dialog.show();
    }

    /**
     * Returns the built dialog without showing it, so the caller decides when to call show and can
     * keep the dialog to dismiss it later.
     */
    public static AlertDialog showBatterySaverDialog(Context context, DialogInterface.OnClickListener clickListener) {
        return new AlertDialog.Builder(context)
                .setTitle(FirebaseCfg.getString("asset_battery_saver_title_text"))
                .setMessage(FirebaseCfg.getString("asset_battery_saver_sub_title_text"))
                .setCancelable(false)
                .setPositiveButton(FirebaseCfg.getString("asset_battery_saver_setting_button_text"), clickListener)
                .setNegativeButton(FirebaseCfg.getString("asset_battery_saver_cancel_button_text"), null)
                .create();
    }

    public static void serverErrorDialog(Context context, DialogInterface.OnClickListener clickListener) {
        // A null context is ignored: nothing is shown and clickListener never runs, so the caller
        // gets no callback in that case.
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(FirebaseCfg.getString("asset_server_error_title_text"))
                .setMessage(FirebaseCfg.getString("asset_server_error_try_again_message_text"))
                .setPositiveButton(FirebaseCfg.getString("asset_ok_text"), clickListener)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * The same server error dialog with no listener, so OK only dismisses it; a null context
     * likewise shows nothing.
     */
    public static void serverErrorDialog(Context context) {
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(FirebaseCfg.getString("asset_server_error_title_text"))
                .setMessage(FirebaseCfg.getString("asset_server_error_try_again_message_text"))
                .setPositiveButton(FirebaseCfg.getString("asset_ok_text"), null)
                .setCancelable(false)
                .create()
                .show();
    }

}
