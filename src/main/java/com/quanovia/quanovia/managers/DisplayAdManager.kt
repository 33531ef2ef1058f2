package com.quanovia.quanovia.managers

import android.os.Handler
import android.os.Looper
import com.quanovia.quanovia.App
import com.quanovia.quanovia.data.UserRepository
import com.quanovia.quanovia.streaming.WelrevikService
import timber.log.Timber

/**
 * Shows an ad when the server asks for one: a user without Premium first gets the countdown
 * dialog (watch the video or go Premium) on the screen in front, then the rewarded video, with
 * the audio muted while it plays. Cancelling the countdown stops the sync.
 */
class DisplayAdManager private constructor() : GoogleAdsManagerCallback {

    private val googleAdsManager = GoogleAdsManager.instance
    private val audioSessionManager = AudioSessionManager.getInstance()
    private var isMutedForAd = false
    private val handler = Handler(Looper.getMainLooper())

    init {
        googleAdsManager.addRewardedAdCallback(this)
    }

    fun showAd() {
        if (UserRepository.userHasPremiumSubscription) {
            Timber.d("show_ad: user has premium, no ad")
            return
        }
        val screen = App.getInstance().currentScreen
        if (screen == null || !screen.isScreenVisible) {
            Timber.d("show_ad: no screen in front, no ad")
            return
        }
        if (!screen.isCountdownDialogOnTheScreen) {
            // The messaging socket asks on its own thread; the dialog is shown on the main thread.
            handler.post { screen.showCountdownRewardDialog() }
        }
    }

    /**
     * The countdown ran out (or the user chose to watch now): the dialog closes and the video
     * plays if one is loaded.
     */
    fun countdownFinished() {
        val screen = App.getInstance().currentScreen ?: return
        screen.closeCountdownDialog()
        if (googleAdsManager.isRewardedAdLoaded()) {
            audioSessionManager.muteSync()
            isMutedForAd = true
            googleAdsManager.showRewardedAd(screen)
        } else {
            Timber.d("show_ad: no rewarded ad loaded, nothing shown")
        }
    }

    fun userCanceledCountdownDialog() {
        Timber.d("show_ad: countdown cancelled, stopping sync")
        audioSessionManager.stopSyncWithReason(WelrevikService.SyncStopReason.USER)
    }

    override fun onRewardedAdClosed(userRewardEarn: Boolean) {
        if (isMutedForAd) {
            isMutedForAd = false
            audioSessionManager.unmuteSync()
        }
    }

    override fun onRewardedAdOpened() {
        Timber.d("show_ad: rewarded ad opened")
    }

    companion object {
        @Volatile
        private var mInstance: DisplayAdManager? = null

        @JvmStatic
        fun getInstance(): DisplayAdManager =
            mInstance ?: synchronized(this) {
                mInstance ?: DisplayAdManager().also { mInstance = it }
            }

        /**
         * Creates the manager, which starts loading a rewarded ad in the background.
         */
        @JvmStatic
        fun init() {
            getInstance()
        }
    }
}
