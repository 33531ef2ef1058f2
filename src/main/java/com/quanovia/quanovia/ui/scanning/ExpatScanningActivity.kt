/*
 * Scanning screen variant that swaps in an expat drawer handler, home screen and premium purchase
 * screen. It opens ExpatQuickTuneActivity tagged with the SCANNING origin both on a fresh creation
 * and on the quick tune action. The go-pro button is visible only while the user lacks the premium
 * subscription, and its text is read from FirebaseCfg under a fixed key.
 */
package com.quanovia.quanovia.ui.scanning

import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.map

import com.quanovia.quanovia.billing.PremiumXActivity
import com.quanovia.quanovia.data.UserRepository
import com.quanovia.quanovia.mainscreen.ExpatHomeActivity
import com.quanovia.quanovia.mainscreen.ExpatNavigationDrawerHandler
import com.quanovia.quanovia.scaffold.NavigationDrawerHandler
import com.quanovia.quanovia.ui.quicktune.ExpatQuickTuneActivity
import com.quanovia.quanovia.utils.FirebaseCfg

class ExpatScanningActivity : ScanningActivity() {

    override val navigationDrawerHandler: NavigationDrawerHandler = ExpatNavigationDrawerHandler(this)

    /**
     * Quick tune is launched before super.onCreate, so a fresh (not restored) creation of this screen opens it with
     * SCANNING as the origin, meaning its close simply finishes it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            ExpatQuickTuneActivity.startFrom(this, ExpatQuickTuneActivity.Companion.StartFrom.SCANNING)
        }
        super.onCreate(savedInstanceState)
    }

    override fun openHomeActivity() {
        ExpatHomeActivity.start(this)
    }

    override fun onGoProButtonClick() {
        PremiumXActivity.start(this)
    }

    /**
     * Each subscription value is negated: true (subscribed) hides the button, and false shows it.
     */
    override fun getGoProButtonVisibilityLiveData(): LiveData<Boolean> = UserRepository.userPremiumXSubscriptionObservable.map { hasPremiumX -> !hasPremiumX }

    override fun getGoProButtonText(): String = FirebaseCfg.getString("asset_expat_listen_subscribe_text")

    override fun onQuickTuneClick() {
        ExpatQuickTuneActivity.startFrom(this,
                ExpatQuickTuneActivity.Companion.StartFrom.SCANNING)
    }

    override fun needToCheckTutorial() = false

    override fun needToMoveIfPlaying(): Boolean = true
}
