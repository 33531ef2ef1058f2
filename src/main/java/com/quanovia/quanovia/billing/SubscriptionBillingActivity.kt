/*
 * Shows the subscription purchase screen: it loads the available subscription products through a
 * billing view model, lists them, and starts a purchase when one is tapped. After the layout and
 * texts are set, the screen reacts only to view-model events: the product map fills the list,
 * fetch or connection errors show a retry snackbar, and buy events launch the billing flow with
 * this activity. All user-facing strings come from the subclass's texts provider. Concrete
 * subclasses supply both the provider and the view model, and can reuse the server-error and
 * success dialogs.
 */
package com.quanovia.quanovia.billing

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.SkuDetails
import com.google.android.material.snackbar.Snackbar
import com.quanovia.quanovia.R
import com.quanovia.quanovia.helpers.hide
import com.quanovia.quanovia.helpers.show
import com.quanovia.quanovia.scaffold.BaseFragmentActivity
import com.quanovia.quanovia.utils.DateTimeUtils
import com.quanovia.quanovia.utils.Day
import com.quanovia.quanovia.utils.EventUtils
import com.quanovia.quanovia.utils.Iso8601Duration
import com.quanovia.quanovia.utils.Month
import com.quanovia.quanovia.utils.Week
import com.quanovia.quanovia.utils.Year
import timber.log.Timber

abstract class SubscriptionBillingActivity : BaseFragmentActivity() {
    abstract var textsProvider: BillingActivityTextsProvider
    abstract val billingViewModel: BillingViewModel

    /**
     * Holds the currently shown error snackbar so its retry button can dismiss it; it is null when
     * none is shown.
     */
    private var fetchSkuErrorSnackbar: Snackbar? = null

    /**
     * The layout must be set before initViews and the observers look up views by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_billing)
        initViews()
        initViewModelObservers()
    }

    /**
     * Informational dialog whose only button closes it without further action.
     */
    protected fun showServerError() {
        AlertDialog.Builder(this).apply {
            setTitle(textsProvider.serverErrorTryAgainMessageTitle)
            setMessage(textsProvider.serverErrorTryAgainMessageText)
            setPositiveButton(textsProvider.serverErrorTryAgainMessageButtonText) { _, _ ->
                //no op
            }
            show()
        }
    }

    private fun initViews() {
        findViewById<TextView>(R.id.join_welrevik_pro).text = textsProvider.subscribeMainTitle
        findViewById<TextView>(R.id.remove_all_ads).text = textsProvider.subscribeSubTitleText
        findViewById<ImageView>(R.id.closeButton).apply {
            setOnClickListener {
                this@SubscriptionBillingActivity.onBackPressed()
            }
        }
    }

    /**
     * The activity finishes however the dialog is closed, by its button or by dismissal.
     */
    protected fun showAllSetDialogAndClose() {
        AlertDialog.Builder(this)
                .setTitle(textsProvider.transactionSuccessTitle)
                .setMessage(textsProvider.transactionSuccessText)
                .setPositiveButton(textsProvider.transactionSuccessButtonText
                ) { dialog, which ->
                    finish()
                }.setOnDismissListener { finish() }.show()
    }

    /**
     * Observers are bound to this activity's lifecycle, so events arrive only while it is active.
     */
    private fun initViewModelObservers() {
        billingViewModel.skusWithSkuDetails.observe(this, Observer { skuDetailsMap ->
            Timber.d("skuDetails fetched: $skuDetailsMap")
            onSkuMapFetched(skuDetailsMap)
        })

        billingViewModel.errorWhileFetchSkuDetailsEvent.observe(this, Observer {
            errorWhileFetchingSkuDetails()
        })

        // The event carries a function that needs an activity to start the purchase, so it is
        // called with this screen.
        billingViewModel.buyEvent.observe(this, Observer { launchBillingFlow ->
            launchBillingFlow(this)
        })

        billingViewModel.errorConnectingClientEvent.observe(this, Observer {
            Timber.e(it)
            errorWhileConnectingClient()
        })
    }

    /**
     * On an empty map, a failure dialog is shown and the progress layout stays visible, since it
     * is hidden only when products exist.
     */
    private fun onSkuMapFetched(skuMap: Map<String, SkuDetails>) {
        if (skuMap.isEmpty()) {
            AlertDialog.Builder(this).apply {
                setTitle(textsProvider.transactionFailedTitle)
                setMessage(textsProvider.transactionFailedText)
                setPositiveButton(textsProvider.transactionFailedButtonText) { _, _ ->
                    //no op
                }
                show()
            }
            return
        }

        findViewById<FrameLayout>(R.id.progress_bar_layout).hide()
        findViewById<RecyclerView>(R.id.subscriptionsRecyclerView).apply {
            // The list follows the map's iteration order of its values.
            adapter = SubscriptionsAdapter(skuMap.map { it.value })
        }
        findViewById<TextView>(R.id.subscriptionPlanTitleTextView).apply {
            text = textsProvider.productDescriptionTitle
        }
    }

    /**
     * Hides the loading overlay, then offers a retry that logs the tap, fetches the products again
     * and shows the overlay until the next result.
     */
    private fun errorWhileFetchingSkuDetails() {
        findViewById<FrameLayout>(R.id.progress_bar_layout).hide()
        showErrorSnackBar(
                errorText = textsProvider.purchaseErrorText,
                retryButtonText = textsProvider.purchaseRetryButtonText
        ) {
            EventUtils.logEvent("retry_purchase_tap")
            billingViewModel.retryFetchSkuDetails()
            findViewById<FrameLayout>(R.id.progress_bar_layout).show()
        }
        EventUtils.logEvent("purchase_fail_screen")
    }

    /**
     * Unlike a fetch error, this retry leaves the progress layout as it is.
     */
    private fun errorWhileConnectingClient() {
        showErrorSnackBar(textsProvider.billingClientErrorText, textsProvider.billingClientErrorRetryText)
        {
            billingViewModel.retryConnectClient()
        }
    }

    /**
     * The snackbar stays until its button is tapped; it is coloured red and moved to the top of
     * the screen.
     */
    fun showErrorSnackBar(errorText: String, retryButtonText: String, action: () -> Unit) {
        fetchSkuErrorSnackbar =
                Snackbar.make(findViewById(R.id.subscriptionLayout), errorText, Snackbar.LENGTH_INDEFINITE)
                        .apply {
                            view.apply {
                                setBackgroundColor(ContextCompat.getColor(this@SubscriptionBillingActivity, R.color.welrevik_channels_red))
                                // The cast requires the snackbar's parent to give its view
                                // FrameLayout.LayoutParams.
                                layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                                    gravity = Gravity.TOP
                                }
                            }
                            // The field is cleared before the action runs, so a snackbar shown by
                            // the action itself stays stored.
                            setAction(retryButtonText) {
                                fetchSkuErrorSnackbar?.dismiss()
                                fetchSkuErrorSnackbar = null
                                action()
                            }
                            fetchSkuErrorSnackbar = this
                        }
        fetchSkuErrorSnackbar?.show()
    }

    /**
     * The when has no else branch, so any new subtype of Iso8601Duration must be given its own
     * case here.
     */
    private fun periodText(duration: Iso8601Duration) = when (duration) {
        is Day -> textsProvider.day
        is Week -> textsProvider.week
        is Month -> textsProvider.month
        is Year -> textsProvider.year
    }

    /**
     * Fills one list row from a product and starts a purchase of that product when the row is
     * tapped.
     */
    inner class SubscriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(skuDetails: SkuDetails) {
            // The product's subscription period string is converted to a duration, which may be
            // null.
            val duration = DateTimeUtils.iso8601PeriodConvert(skuDetails.subscriptionPeriod)
            // The template's placeholders are replaced with the price, the duration's value and
            // its unit name; when there is no duration, the unit name is left empty.
            itemView.findViewById<TextView>(R.id.subscription_description).text = textsProvider.productDescriptionText
                    .replace("<PRICE>", skuDetails.price)
                    .replace("<PERIOD_UNIT>", duration?.value.toString())
                    .replace("<PERIOD>", if (duration == null) "" else periodText(duration))
            // This only asks the view model to buy; the buyEvent observer then starts the actual
            // flow.
            itemView.setOnClickListener { billingViewModel.buy(skuDetails) }
        }
    }

    /**
     * Shows the products in the given list order, one inflated row per product.
     */
    inner class SubscriptionsAdapter(var skuDetailsList: List<SkuDetails>) : RecyclerView.Adapter<SubscriptionViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubscriptionViewHolder {
            return LayoutInflater.from(parent.context)
                    .inflate(R.layout.vh_item_subscription, parent, false)
                    .let { SubscriptionViewHolder(it) }
        }

        override fun onBindViewHolder(holder: SubscriptionViewHolder, position: Int) {
            holder.bind(skuDetailsList[position])
        }

        override fun getItemCount() = skuDetailsList.size
    }
}
