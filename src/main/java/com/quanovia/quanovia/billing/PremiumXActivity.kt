/*
 * Subscription screen for the PremiumX tier: it plugs PremiumX texts and a PremiumX view model
 * into the shared SubscriptionBillingActivity flow. It observes registration results and, by
 * state, shows or hides the progress overlay, shows the success dialog or the server error, logs
 * an event and marks the user as PremiumX.
 */
package com.quanovia.quanovia.billing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout

import androidx.activity.viewModels

import com.android.billingclient.api.Purchase
import com.quanovia.quanovia.R
import com.quanovia.quanovia.data.model.LegacyResult as Result
import com.quanovia.quanovia.helpers.hide
import com.quanovia.quanovia.helpers.show
import com.quanovia.quanovia.logging.WelrevikNonFatalException
import com.quanovia.quanovia.managers.MuteExpatManager
import com.quanovia.quanovia.utils.EventUtils

import timber.log.Timber

class PremiumXActivity : SubscriptionBillingActivity() {

    override var textsProvider: BillingActivityTextsProvider = PremiumXTextsProvider()

    /**
     * Created lazily by viewModels(), scoped to this activity, and kept across configuration
     * changes.
     */
    override val billingViewModel: PremiumXViewModel by viewModels()

    override fun getScreenName(): String = "PremiumXActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered after super.onCreate and tied to this activity's lifecycle, so results arrive
        // only while it is started, and the observer is removed when it is destroyed.
        billingViewModel.registerToServerLiveData.observe(this, this::registerPurchases)
    }

    private fun registerPurchases(result: Result<Purchase>) {
        when (result) {
            is Result.Success -> {
                findViewById<FrameLayout>(R.id.progress_bar_layout).hide()
                // The dialog opens before the event is logged and the user is marked as PremiumX,
                // so the order of these calls is kept.
                showAllSetDialogAndClose()
                EventUtils.logEvent("joined_pro_x")
                MuteExpatManager.instance.userBecomePremiumX()
            }
            is Result.Loading -> {
                findViewById<FrameLayout>(R.id.progress_bar_layout).show()
            }
            is Result.Error -> {
                // The failure is logged as a non-fatal exception with its cause, then the overlay
                // is hidden before the error is shown.
                Timber.e(WelrevikNonFatalException("Register purchase to server Failed.", result.exception))
                findViewById<FrameLayout>(R.id.progress_bar_layout).hide()
                showServerError()
            }
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, PremiumXActivity::class.java))
        }
    }
}
