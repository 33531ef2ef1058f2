/*
 * Sets the in-app purchase preference's summary and click behaviour from the user's premium X
 * subscription state, using remotely configured text.
 */
package com.quanovia.quanovia.settingsscreen.expat

import com.quanovia.quanovia.billing.PremiumXActivity
import com.quanovia.quanovia.data.UserRepository
import com.quanovia.quanovia.settings.SettingsFragment
import com.quanovia.quanovia.utils.FirebaseCfg

class ExpatSettingsFragment : SettingsFragment() {
    override fun showSuitableInAppPurchasePreferences() {
        // This runs again on every subscription change while the view exists. Non-premium users
        // also get a click listener that opens the purchase screen.
        UserRepository.userPremiumXSubscriptionObservable.observe(viewLifecycleOwner) { isPremium ->
            if (!isPremium) {
                val text = FirebaseCfg.getString("asset_account_purchase_x_text")
                mInAppPurchase.summary = text
                mInAppPurchase.setOnPreferenceClickListener {
                    PremiumXActivity.start(requireContext())
                    true
                }
            } else {
                val text = FirebaseCfg.getString("asset_account_pro_x_user_text")
                mInAppPurchase.summary = text
            }
        }
    }
}
