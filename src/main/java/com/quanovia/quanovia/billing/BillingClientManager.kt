package com.quanovia.quanovia.billing

import android.app.Activity
import android.app.Application
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.quanovia.quanovia.helpers.resumeIfActive
import com.quanovia.quanovia.helpers.resumeWithExceptionIfActive
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber

/**
 * The Play Billing client as suspend calls for the subscription screens and the restore worker:
 * connect, read the subscriptions' details, read the owned subscriptions, acknowledge them and
 * start a purchase flow. Purchase flow results go to onPurchasesUpdated.
 */
class BillingClientManager(application: Application) : PurchasesUpdatedListener {

    var onPurchasesUpdated: (BillingResult, List<Purchase>?) -> Unit = { _, _ -> }

    private val billingClient = BillingClient.newBuilder(application)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    /**
     * Connects to the store; throws when the store refuses or drops the connection.
     */
    suspend fun init() = suspendCancellableCoroutine<Unit> { continuation ->
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    continuation.resumeIfActive(Unit)
                } else {
                    continuation.resumeWithExceptionIfActive(IllegalStateException("Billing setup failed: $billingResult"))
                }
            }

            override fun onBillingServiceDisconnected() {
                continuation.resumeWithExceptionIfActive(IllegalStateException("Billing service disconnected"))
            }
        })
    }

    /**
     * The subscriptions' details by product id; products the store does not sell are left out.
     */
    suspend fun querySkuDetails(skuList: List<String>): Map<String, SkuDetails> = suspendCancellableCoroutine { continuation ->
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build()
        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                continuation.resumeIfActive(skuDetailsList.orEmpty().associateBy { it.sku })
            } else {
                continuation.resumeWithExceptionIfActive(RetryableErrorFetchingSkuDetailsException(billingResult.toString()))
            }
        }
    }

    /**
     * The subscriptions the store account owns, or null when the store could not be asked.
     */
    suspend fun querySubscriptionPurchases(): List<Purchase>? = suspendCancellableCoroutine { continuation ->
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult, purchases ->
            continuation.resumeIfActive(if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) purchases else null)
        }
    }

    /**
     * True when the store acknowledged the purchase.
     */
    suspend fun acknowledgePurchase(purchaseToken: String): Boolean = suspendCancellableCoroutine { continuation ->
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
        billingClient.acknowledgePurchase(params) { billingResult ->
            continuation.resumeIfActive(billingResult.responseCode == BillingClient.BillingResponseCode.OK)
        }
    }

    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails): BillingResult {
        val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        return billingClient.launchBillingFlow(activity, params).also {
            Timber.d("launchBillingFlow(${skuDetails.sku}): $it")
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        onPurchasesUpdated.invoke(billingResult, purchases)
    }

    fun destroy() {
        billingClient.endConnection()
    }
}
