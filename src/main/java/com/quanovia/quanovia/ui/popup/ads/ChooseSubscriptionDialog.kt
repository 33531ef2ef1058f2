/*
 * Shows a full-screen subscription dialog whose texts come from remote config keys and whose
 * clickable rows report back through ChooseSubscriptioListener. The close icon only dismisses. The
 * other wired rows first call the listener and then dismiss, so the callback runs while the dialog
 * is still showing.
 */
package com.quanovia.quanovia.ui.popup.ads

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.quanovia.quanovia.R
import com.quanovia.quanovia.utils.FirebaseCfg

class ChooseSubscriptionDialog(context: Context, private val listener: ChooseSubscriptioListener):
    Dialog(context) {

    interface ChooseSubscriptioListener {

        fun onFreeWelrevikPro()

        fun onRestorePurchase()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.dialog_choose_subscription)

        // MATCH_PARENT on both sides makes the dialog fill the screen instead of wrapping its
        // layout.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        findViewById<TextView>(R.id.text_go_pro).text = FirebaseCfg.getString("asset_subscribe_main_title")

        findViewById<TextView>(R.id.text_remove_all_ads).text = FirebaseCfg.getString("asset_subscribe_subtitle")
        findViewById<TextView>(R.id.text_restore_purchase).text = FirebaseCfg.getString("asset_subscribe_restore_purchase_title")
        findViewById<TextView>(R.id.text_already_pro).text = FirebaseCfg.getString("asset_subscribe_already_title")
        findViewById<TextView>(R.id.text_join_during).text = FirebaseCfg.getString("asset_subscribe_description_text")

        findViewById<TextView>(R.id.text_go_pro).text = FirebaseCfg.getString("asset_subscribe_main_title")

        // Closing only dismisses; no listener method is called.
        findViewById<ImageView>(R.id.image_close).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.text_free_welrevik_pro).setOnClickListener {
            listener.onFreeWelrevikPro()
            dismiss()
        }

        // The restore row calls onFreeWelrevikPro, the same callback as the free pro row;
        // onRestorePurchase is never called from this dialog.
        findViewById<TextView>(R.id.text_restore_purchase).setOnClickListener {
            listener.onFreeWelrevikPro()
            dismiss()
        }
    }

}
