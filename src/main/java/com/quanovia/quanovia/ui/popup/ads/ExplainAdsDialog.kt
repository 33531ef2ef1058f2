/*
 * Shows an explain dialog about ads whose texts come from remote config. Its not-now button
 * reports to an optional listener, logs an event and dismisses. Each time the dialog starts, it
 * logs an event and sends an explain-shown status to the server through an enqueued Retrofit call,
 * whose result is only logged.
 */
package com.quanovia.quanovia.ui.popup.ads

import android.content.Context
import android.os.Bundle

import com.quanovia.quanovia.ServerAccess
import com.quanovia.quanovia.data.model.api.CallError
import com.quanovia.quanovia.data.model.api.Callback
import com.quanovia.quanovia.data.model.api.responses.WelrevikResult
import com.quanovia.quanovia.data.model.api.responses.UpdateExplainAdsShowedBody
import com.quanovia.quanovia.helpers.ifNotEmpty
import com.quanovia.quanovia.helpers.show
import com.quanovia.quanovia.ui.dialog.ButtonType
import com.quanovia.quanovia.ui.dialog.DialogButton
import com.quanovia.quanovia.ui.dialog.WelrevikExplainDialog
import com.quanovia.quanovia.utils.EventUtils
import com.quanovia.quanovia.utils.FirebaseCfg

import retrofit2.Response

import timber.log.Timber

class ExplainAdsDialog @JvmOverloads constructor(
    context: Context,
    var listener: DialogListener? = null
) : WelrevikExplainDialog(context) {

    interface DialogListener {

        fun onNotNowButtonClick()
        fun onSubscribeButtonClick()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The title view gets its text and is made visible inside the ifNotEmpty block.
        FirebaseCfg.getString("asset_explain_title").ifNotEmpty {
            titleTextView.text = it
            titleTextView.show()
        }
        FirebaseCfg.getString("asset_explain_genral_descripiton_text").ifNotEmpty {
            bodyTextView.text = it
            bodyTextView.show()
        }

        val pleaseSubsribeText = FirebaseCfg.getString("asset_explain_bottom_title")


        val spannableText = FirebaseCfg.getString("asset_explain_not_now_button_title")
        val notNowText = ""

        // The listener call is null-safe, so with no listener set the button still logs the event
        // and dismisses.
        val notNowButton = DialogButton(spannableText, ButtonType.BORDERED) {
            listener?.onNotNowButtonClick()

            EventUtils.logEvent("not_now_from_explain")

            this.dismiss()
        }


        val subsribeButton = DialogButton(notNowText, ButtonType.FILLED) {
            listener?.onSubscribeButtonClick()

            EventUtils.logEvent("subscribe_from_explain ")

            this.dismiss()
        }

        this.setButtons(buttonsList = listOf(notNowButton))
    }

    /**
     * Runs on every start, so showing the dialog again logs the screen event and posts the status
     * again.
     */
    override fun onStart() {
        super.onStart()

        EventUtils.logEvent("explain_screen")
        // The request runs asynchronously via enqueue. Neither success nor failure changes the
        // dialog; both only write to the Timber log.
        ServerAccess.getInstance()
            .api.updateExplainAdsShowedStatus(UpdateExplainAdsShowedBody.EXPLAIN)
            .enqueue(object : Callback<WelrevikResult>() {
                override fun success(result: WelrevikResult, response: Response<WelrevikResult>) {
                    Timber.d("send ExplainAdsStatus successfully")
                }

                override fun failure(error: CallError) {

                    Timber.e(error.throwable)
                }
            })
    }
}
