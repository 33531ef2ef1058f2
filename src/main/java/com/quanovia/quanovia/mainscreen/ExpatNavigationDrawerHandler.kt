/*
 * Makes the navigation drawer's settings action open the expat settings screen, and inherits all
 * other drawer behaviour from NavigationDrawerHandler.
 */
package com.quanovia.quanovia.mainscreen

import com.quanovia.quanovia.scaffold.BaseFragmentActivity
import com.quanovia.quanovia.scaffold.NavigationDrawerHandler
import com.quanovia.quanovia.settingsscreen.expat.ExpatSettingsActivity

class ExpatNavigationDrawerHandler(activity: BaseFragmentActivity) : NavigationDrawerHandler(activity) {

    override fun openSettingActivity() {
        nextActivity(ExpatSettingsActivity::class.java, false)
    }
}
