/*
 * Shows an explanation dialog whose title, texts and button labels come from FirebaseCfg keys, and
 * tells the server the explanation was shown. onCreate fills each text view and shows it only when
 * its config string is not empty. It also sets two buttons that call the optional listener and
 * then dismiss. onStart launches the server call in the dialog's own coroutine scope and logs the
 * result.
 */
package com.quanovia.quanovia.ui.popup.expat

import android.content.Context
import android.os.Bundle
import com.quanovia.quanovia.ServerAccess
import com.quanovia.quanovia.data.model.api.requests.ExpatExplainedStatusBody
import com.quanovia.quanovia.data.model.api.suspendCall
import com.quanovia.quanovia.helpers.ifNotEmpty
import com.quanovia.quanovia.helpers.show
import com.quanovia.quanovia.ui.dialog.ButtonType
import com.quanovia.quanovia.ui.dialog.DialogButton
import com.quanovia.quanovia.ui.dialog.WelrevikExplainDialog
import com.quanovia.quanovia.utils.FirebaseCfg
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

class ExpatExplainDialog @JvmOverloads constructor(context: Context, var listener: DialogListener? = null) :
    WelrevikExplainDialog(context) {

    interface DialogListener {
        fun onNotNowButtonClick()

        fun onSubscribeButtonClick()
    }
    /**
     * SupervisorJob stops one failed launch from cancelling the scope, so later onStart calls can
     * still launch.
     */
    private val dialogScope = CoroutineScope(SupervisorJob())


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With an empty value the view's visibility is left as the base dialog set it.
        FirebaseCfg.getString("asset_explain_expat_title").ifNotEmpty {
            titleTextView.text=it
            titleTextView.show()
        }
        FirebaseCfg.getString("asset_explain_expat_genral_descripiton_text").ifNotEmpty {
            bodyTextView.text=it
            bodyTextView.show()
        }
        FirebaseCfg.getString("asset_explain_expat_bottom_title").ifNotEmpty {
            body2TextView.text = it
            body2TextView.show()
        }
        setButtons(
            listOf(
                DialogButton(
                    FirebaseCfg.getString("asset_explain_expat_subscribe_button_title"),
                    ButtonType.FILLED
                ) {
                    // listener may be null, and then the button only dismisses; the callback
                    // always runs before dismiss.
                    listener?.onSubscribeButtonClick()
                    dismiss()
                },
                DialogButton(
                    FirebaseCfg.getString("asset_explain_expat_not_now_button_title"), ButtonType.BORDERED
                ) {
                    listener?.onNotNowButtonClick()
                    dismiss()
                }
            )
        )
    }

    override fun onStart() {
        super.onStart()
        // Tell the server that the expat explanation has been shown
        dialogScope.launch {
            try {
                ServerAccess.getInstance().api.updateExpatExplainStatus(
                    ExpatExplainedStatusBody()
                ).suspendCall()
                Timber.d("ExpatExplainedStatusBody sent successfully")
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }
}
