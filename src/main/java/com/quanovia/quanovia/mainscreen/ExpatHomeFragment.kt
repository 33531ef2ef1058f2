/*
 * Expat variant of the home fragment; its screen-view event is logged under expat_home_screen.
 */
package com.quanovia.quanovia.mainscreen

import com.quanovia.quanovia.utils.EventUtils

class ExpatHomeFragment : HomeFragment() {
    override fun logScreenEvent() {
        EventUtils.logEvent("expat_home_screen")
    }

    companion object {
        @JvmStatic
        fun newInstance() = ExpatHomeFragment()
    }
}
