/*
 * Holds the standard premium package ids and reports each completed purchase to the screen through
 * registerToServerLiveData.
 */
package com.quanovia.quanovia.billing

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.android.billingclient.api.Purchase
import com.quanovia.quanovia.data.model.LegacyResult as Result
import com.quanovia.quanovia.utils.FirebaseCfg

import kotlinx.coroutines.launch

class PremiumViewModel(application: Application) : BillingViewModel(application) {

    val registerToServerLiveData = MutableLiveData<Result<Purchase>>()
    /**
     * Read once at construction, so a later remote-config change is not picked up by this
     * instance.
     */
    override val skuList: List<String> = FirebaseCfg.getStringsArrayListFromRemoteCfg("param_premium_packages")

    /**
     * Posts Loading, then one Success per purchase from viewModelScope; with an empty list only
     * Loading is posted. Because postValue keeps only the latest pending value, an observer may
     * see just the last result when several purchases are posted quickly.
     */
    override fun registerToServer(purchases: List<Purchase>) {
        registerToServerLiveData.postValue(Result.Loading)
        viewModelScope.launch {
            purchases.forEach { purchase ->
                try {
                    registerToServerLiveData.postValue(Result.Success(purchase))
                } catch (e: Exception) {
                    registerToServerLiveData.postValue(Result.Error(e))
                }
            }
        }
    }
}
