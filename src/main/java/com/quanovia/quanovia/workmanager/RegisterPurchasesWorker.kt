/*
 * Runs as a background job that connects to the billing client, loads subscription purchases,
 * acknowledges those not yet acknowledged, and logs an event for each purchase left. Every return
 * after connecting goes through retry() or success(), and both disconnect the client. A failed
 * connection, a null purchase list or any failed registration asks WorkManager to retry. After
 * enough attempts, the job reports failure instead.
 */
package com.quanovia.quanovia.workmanager

import android.app.Application
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.android.billingclient.api.Purchase
import com.quanovia.quanovia.billing.BillingClientManager
import com.quanovia.quanovia.data.ErrCode500Exception
import com.quanovia.quanovia.data.ErrPurchaseNotAcknowledgedException
import com.quanovia.quanovia.logging.WelrevikNonFatalException
import com.quanovia.quanovia.utils.EventUtils
import java.io.IOException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import timber.log.Timber

class RegisterPurchasesWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(
    appContext,
    workerParams
) {

    /**
     * Set at the start of doWork. disconnectClient reads it, so retry() and success() must only
     * run after that assignment.
     */
    private lateinit var billingClient: BillingClientManager

    override suspend fun doWork(): Result {
        Timber.d("starting RegisterPurchasesWorker to register device purchase already owned")
        billingClient = BillingClientManager(applicationContext as Application)
        try {
            billingClient.init()
        } catch (e: Exception) {
            Timber.e(WelrevikNonFatalException("Error while connecting to client.", e))
            return retry()
        }
        // Already acknowledged purchases are kept. Unacknowledged ones are kept only when
        // acknowledgePurchase returns true. A null query result stays null through the safe call.
        val purchases = billingClient.querySubscriptionPurchases()?.filter {
            // if acknowledged already, we don't do anything
            if (it.isAcknowledged) {
                return@filter true
            }
            // only if we fail to acknowledge we don't include it in our list
            billingClient.acknowledgePurchase(it.purchaseToken)
        }
        if (purchases == null) {
            Timber.e(WelrevikNonFatalException("Failed to get purchases from billing client, need to retry."))
            return retry()
        } else if (purchases.isEmpty()) {
            Timber.d("No purchases to be registered.")
            return success()
        } else {
            // we have purchases we need to register, and they should be acknowledged
            val result = purchases.map {
                // Each coroutineScope waits for its own async before map moves on. So
                // registrations run one at a time, and awaitAll only gathers finished results.
                coroutineScope {
                    async {
                        registerPurchase(it)
                    }
                }
            }.awaitAll().all { it }
            // This is false if any single registration returned false. For example, results [true,
            // false] lead to retry().
            if (!result) {
                return retry()
            }
            Timber.d("all purchases registered successfully, refreshing the token..")
            return success()
        }
    }

    /**
     * Returns false only for the three caught exception types. Any other exception, or none,
     * returns true.
     */
    private suspend fun registerPurchase(purchase: Purchase): Boolean {
        try {
            EventUtils.logEvent("auto_restore_subscribe")
        } catch (e: Exception) {
            if (e is ErrPurchaseNotAcknowledgedException) {
                return false
            } else if (e is IOException) {
                return false
            } else if (e is ErrCode500Exception) {
                return false
            } else {
                // any other failure still counts as registered
                return true
            }
        }
        return true
    }

    private fun retry(): Result {
        disconnectClient()
        // runAttemptCount starts at 0. Runs 0, 1 and 2 return retry, and the fourth run (count 3)
        // returns failure.
        if (runAttemptCount > 2) {
            Timber.e(WelrevikNonFatalException("Returning failure result after $runAttemptCount attempts."))
            return Result.failure()
        } else {
            Timber.e(WelrevikNonFatalException("Returning retry result after $runAttemptCount attempts."))
            return Result.retry()
        }
    }

    private fun success(): Result {
        val result = Result.success()
        disconnectClient()
        Timber.d("Returning success success result after $runAttemptCount attempts.")
        return result
    }

    private fun disconnectClient() {
        Timber.d("Disconnecting the billing client..")
        billingClient.destroy()
    }
}
