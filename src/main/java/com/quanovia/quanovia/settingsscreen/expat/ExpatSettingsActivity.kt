/*
 * Shows the expat variant of the settings screen by placing an ExpatSettingsFragment into the
 * shared settings placeholder.
 */
package com.quanovia.quanovia.settingsscreen.expat

import com.quanovia.quanovia.R
import com.quanovia.quanovia.settings.SettingsActivity

class ExpatSettingsActivity : SettingsActivity() {
    override fun displaySettingsFragment() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.settings_fragment_placeholder, ExpatSettingsFragment()).commit()
    }
}
