/*
 * Sets up the expat home screen on top of HomeActivity. It supplies the expat home fragment, a
 * drawer handler, a subscribe button that opens PremiumXActivity, and a quick-tune action that
 * starts ExpatQuickTuneActivity from HOME.
 */
package com.quanovia.quanovia.mainscreen

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.quanovia.quanovia.billing.PremiumXActivity
import com.quanovia.quanovia.data.UserRepository
import com.quanovia.quanovia.ui.quicktune.ExpatQuickTuneActivity
import com.quanovia.quanovia.utils.FirebaseCfg

class ExpatHomeActivity : HomeActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, ExpatHomeActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Built with this while the activity object is being constructed, before any lifecycle
     * callback runs.
     */
    val drawerHandler = ExpatNavigationDrawerHandler(this)

    override fun getHomeFragment(): HomeFragment = ExpatHomeFragment.newInstance()

    override fun onGoProButtonClick() {
        PremiumXActivity.start(this)
    }

    /**
     * The button is shown only while the premium X subscription observable reports false.
     */
    override fun getGoProButtonVisibilityLiveData(): LiveData<Boolean> =
        UserRepository.userPremiumXSubscriptionObservable.map { !it }

    /**
     * The button label is read from remote config under this key.
     */
    override fun getGoProButtonText() = FirebaseCfg.getString("asset_expat_listen_subscribe_text")

    override fun onQuickTuneClick() {
        ExpatQuickTuneActivity.startFrom(this, ExpatQuickTuneActivity.Companion.StartFrom.HOME)
    }
}
