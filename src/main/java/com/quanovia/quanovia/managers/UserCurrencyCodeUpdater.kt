/*
 * Sends a currency code to the server when it differs from the code the user already has, then
 * refreshes the auth token.
 */
package com.quanovia.quanovia.managers

import android.app.Application

import com.quanovia.quanovia.ServerAccess
import com.quanovia.quanovia.data.model.api.suspendCall
import com.quanovia.quanovia.data.model.api.requests.UserStoreCurrencyCode
import com.quanovia.quanovia.utils.TokenUtils

import timber.log.Timber

class UserCurrencyCodeUpdater(var application: Application) {
    suspend fun update(currentUserCurrency: String?) {
        val code = getCurrency()
        // Matching codes mean nothing changed, so neither the server call nor the token refresh
        // happens.
        if (currentUserCurrency == code) {
            return
        }

        sendCurrencyToServer(code)
        // This runs only after the server call returns: a failing server call propagates and skips
        // it, while refresh failures are only logged.
        refreshToken()
    }

    private suspend fun refreshToken() {
        try {
            TokenUtils.requestRefreshTokenSuspended()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private suspend fun sendCurrencyToServer(currencyCode: String) {
        ServerAccess.getInstance()
                .api
                .updateProfileStoreCurrencyCode(UserStoreCurrencyCode(currencyCode))
                .suspendCall()
    }

    private suspend fun getCurrency(): String {
        return ""
    }
}
