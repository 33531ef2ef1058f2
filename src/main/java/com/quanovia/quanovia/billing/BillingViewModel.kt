package com.quanovia.quanovia.billing

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The store side of a subscription screen: connects to the store, fetches the details of
 * skuList, starts the purchase of the product the user picks and hands the acknowledged
 * purchases to registerToServer.
 */
abstract class BillingViewModel(application: Application) : AndroidViewModel(application) {

    abstract val skuList: List<String>

    abstract fun registerToServer(purchases: List<Purchase>)

    val skusWithSkuDetails = MutableLiveData<Map<String, SkuDetails>>()
    val errorWhileFetchSkuDetailsEvent = MutableLiveData<Any>()
    val errorConnectingClientEvent = MutableLiveData<Throwable>()

    /**
     * Carries the purchase flow of the picked product; the screen runs it with itself.
     */
    val buyEvent = MutableLiveData<(Activity) -> Unit>()

    private val billingClientManager = BillingClientManager(application).also {
        it.onPurchasesUpdated = this::onPurchasesUpdated
    }

    init {
        connectClient()
    }

    private fun connectClient() {
        viewModelScope.launch {
            try {
                billingClientManager.init()
            } catch (e: Exception) {
                errorConnectingClientEvent.value = e
                return@launch
            }
            fetchSkuDetails()
        }
    }

    private suspend fun fetchSkuDetails() {
        try {
            skusWithSkuDetails.value = billingClientManager.querySkuDetails(skuList)
        } catch (e: RetryableErrorFetchingSkuDetailsException) {
            Timber.e(e)
            errorWhileFetchSkuDetailsEvent.value = Any()
        }
    }

    fun retryConnectClient() {
        connectClient()
    }

    fun retryFetchSkuDetails() {
        viewModelScope.launch { fetchSkuDetails() }
    }

    fun buy(skuDetails: SkuDetails) {
        buyEvent.value = { activity -> billingClientManager.launchBillingFlow(activity, skuDetails) }
    }

    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchases == null) {
            Timber.d("Purchase not completed: $billingResult")
            return
        }
        viewModelScope.launch {
            val acknowledged = purchases
                .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                .filter { it.isAcknowledged || billingClientManager.acknowledgePurchase(it.purchaseToken) }
            if (acknowledged.isNotEmpty()) {
                registerToServer(acknowledged)
            }
        }
    }

    override fun onCleared() {
        billingClientManager.destroy()
        super.onCleared()
    }
}
