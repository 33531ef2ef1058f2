/*
 * Keeps one rewarded ad from the Google Mobile Ads SDK ready to show and reports its open and
 * close events to registered listeners. The lazily created singleton starts loading when it is
 * constructed. loadRewardedAd runs a coroutine that calls loadAd up to five times, waiting longer
 * after each failure, and stores the first ad that arrives. isRewardedAdLoaded starts a reload
 * when no ad is ready. showRewardedAd presents the stored ad with one shared callback, which
 * forwards events to the listeners and loads a new ad after each close.
 */
package com.quanovia.quanovia.managers

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.quanovia.quanovia.App
import com.quanovia.quanovia.helpers.cancelIfActive
import com.quanovia.quanovia.logging.WelrevikNonFatalException
import com.quanovia.quanovia.utils.EventUtils
import com.quanovia.quanovia.utils.FirebaseCfg
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber
import kotlin.coroutines.resume

class GoogleAdsManager {

    companion object {

        private var mInstance: GoogleAdsManager? = null

        @JvmStatic
        val instance: GoogleAdsManager
            get() {
                if (mInstance == null) {
                    mInstance = GoogleAdsManager()
                }
                return mInstance!!
            }

        /**
         * The wait grows with each attempt: after failures 1 to 5 the loop waits 3, 6, 9, 12 and
         * 15 seconds, so it also waits after the last failure before it ends.
         */
        private const val RETRY_TIME_INTERVAL = 3000L
        private const val MAX_RETRIES_COUNT = 5
    }

    private var rewardedAd: RewardedAd? = null
    /**
     * Job of the current retry loop; it is handed to cancelIfActive before a replacement starts,
     * so a new load request supersedes the old loop.
     */
    private var loadingAdJob: Job? = null
    private val adCallback = RewardedCallback()
    /**
     * Listeners are called in the order they were added; adding the same listener twice makes it
     * get each event twice.
     */
    private val googleAdsManagerCallbacks = ArrayList<GoogleAdsManagerCallback>()

    init {
        loadRewardedAd()
    }

    fun addRewardedAdCallback(callback: GoogleAdsManagerCallback) {
        googleAdsManagerCallbacks.add(callback)
    }

    fun removeRewardedAdCallback(callback: GoogleAdsManagerCallback) {
        googleAdsManagerCallbacks.remove(callback)
    }

    /**
     * Suspends until the SDK reports success or failure and resumes with the ad or with null, so
     * load errors are returned as null rather than thrown; an already loaded ad is returned at
     * once, and a null or empty unit id returns null without sending a request.
     */
    suspend fun loadAd(): RewardedAd? = suspendCancellableCoroutine { continuation ->
        Timber.d("show_ad: loadAd()")
        if (rewardedAd?.isLoaded == true) {
            Timber.e(WelrevikNonFatalException("Trying loading rewarded ad while ad is loaded"))
            continuation.resume(rewardedAd!!)
        } else {
            val adUnitId = FirebaseCfg.getString("parameter_ad_mob_android_unit_id")
            if (adUnitId.isNullOrEmpty()) {
                Timber.e(WelrevikNonFatalException("parameter_ad_mob_android_unit_id is null"))
                continuation.resume(null)
            } else {
                RewardedAd(App.getInstance(), adUnitId).also { ad ->
                    ad.loadAd(AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
                        override fun onRewardedAdLoaded() {
                            super.onRewardedAdLoaded()
                            Timber.d("show_ad: rewardedAdLoaded()")
                            continuation.resume(ad)
                        }

                        override fun onRewardedAdFailedToLoad(error: LoadAdError) {
                            super.onRewardedAdFailedToLoad(error)
                            Timber.e(
                                WelrevikNonFatalException("show_ad: onRewardedAdFailedToLoad() with errorCode=" + error.code + ", errorMessage=" + error.message + ", error.toString" + error)
                            )
                            continuation.resume(null)
                        }
                    })
                }
            }
        }
    }

    private fun loadRewardedAd() {
        Timber.d("show_ad: loadRewardedAd()")
        loadingAdJob?.cancelIfActive()
        val job = SupervisorJob()
        loadingAdJob = job
        // Launching with the SupervisorJob as context ties the coroutine to loadingAdJob, so
        // cancelling that job stops the loop at its next suspension or isActive check.
        MainScope().launch(job) {
            var currentIteration = 0
            var ad: RewardedAd? = null
            // The loop ends on cancellation, after MAX_RETRIES_COUNT attempts, or as soon as an ad
            // is stored.
            while (isActive && currentIteration < MAX_RETRIES_COUNT && ad == null) {
                ad = loadAd()
                if (ad != null) {
                    rewardedAd = ad
                    break
                }
                currentIteration++
                val delayTime = RETRY_TIME_INTERVAL * currentIteration
                delay(delayTime)
                Timber.d("show_ad: load Ad failed, retry number=$currentIteration, retry load ad after $delayTime")
            }
        }
    }

    fun isRewardedAdLoaded(): Boolean {
        val isRewardedAdLoaded = rewardedAd?.isLoaded == true
        Timber.d("show_ad: isRewardedAdLoaded()=$isRewardedAdLoaded")
        // Make sure there is a ready ad.
        if (!isRewardedAdLoaded) {
            // A readiness check has a side effect: it restarts loading, which cancels any loop in
            // progress and resets its attempt count.
            loadRewardedAd()
        }
        return isRewardedAdLoaded
    }

    fun showRewardedAd(activity: Activity) {
        Timber.d("show_ad: showRewardedAd()")
        // Does nothing when no ad has been stored; rewardedAd is not cleared here, so readiness
        // afterwards depends on its isLoaded value.
        rewardedAd?.show(activity, adCallback)
    }

    private inner class RewardedCallback : RewardedAdCallback() {

        /**
         * Set when a reward is earned and read and reset on close, so each close reports whether
         * that showing earned a reward.
         */
        var isUserRewardEarn: Boolean = false

        override fun onUserEarnedReward(reward: RewardItem) {
            Timber.d("show_ad: onUserEarnedReward() amount=${reward.amount}, type=${reward.type}")
            EventUtils.logEvent("rewarded_ad")
            isUserRewardEarn = true
        }

        override fun onRewardedAdClosed() {
            Timber.d("show_ad: onRewardedAdClosed() -> isUserRewardEarn=$isUserRewardEarn")
            googleAdsManagerCallbacks.forEach {
                it.onRewardedAdClosed(isUserRewardEarn)
            }
            isUserRewardEarn = false
            // Loading right after a close gives the next showing a chance to find an ad ready.
            loadRewardedAd()
        }

        override fun onRewardedAdOpened() {
            Timber.d("show_ad: onRewardedAdOpened()")
            EventUtils.logEvent("reward_ad_show")
            googleAdsManagerCallbacks.forEach {
                it.onRewardedAdOpened()
            }
        }
    }
}
