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
import com.quanovia.quanovia.utils.EventUtils
import timber.log.Timber

/**
 * The Premium subscription screen (no ads). Opened from the Go Pro buttons and from the
 * countdown dialog before an ad.
 */
class PremiumActivity : SubscriptionBillingActivity() {

    override var textsProvider: BillingActivityTextsProvider = PremiumActivityTexts()

    override val billingViewModel: PremiumViewModel by viewModels()

    override fun getScreenName(): String = "PremiumActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getBooleanExtra(EXTRA_FROM_COUNTDOWN, false)) {
            EventUtils.logEvent("premium_screen_from_countdown")
        }
        billingViewModel.registerToServerLiveData.observe(this, this::registerPurchases)
    }

    private fun registerPurchases(result: Result<Purchase>) {
        when (result) {
            is Result.Success -> {
                findViewById<FrameLayout>(R.id.progress_bar_layout).hide()
                showAllSetDialogAndClose()
                EventUtils.logEvent("joined_pro")
            }
            is Result.Loading -> {
                findViewById<FrameLayout>(R.id.progress_bar_layout).show()
            }
            is Result.Error -> {
                Timber.e(WelrevikNonFatalException("Register purchase to server Failed.", result.exception))
                findViewById<FrameLayout>(R.id.progress_bar_layout).hide()
                showServerError()
            }
        }
    }

    companion object {
        private const val EXTRA_FROM_COUNTDOWN = "from_countdown"

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, PremiumActivity::class.java))
        }

        @JvmStatic
        fun startFromCountDownDialog(context: Context) {
            context.startActivity(Intent(context, PremiumActivity::class.java).putExtra(EXTRA_FROM_COUNTDOWN, true))
        }
    }
}
