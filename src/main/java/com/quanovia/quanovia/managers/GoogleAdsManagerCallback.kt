/*
 * Listener for rewarded ad opens and closes, including the earned-reward flag.
 */
package com.quanovia.quanovia.managers

interface GoogleAdsManagerCallback {
    fun onRewardedAdClosed(userRewardEarn: Boolean)
    fun onRewardedAdOpened()
}
