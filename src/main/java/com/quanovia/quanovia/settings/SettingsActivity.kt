/*
 * Hosts the account settings screen: it asks SettingsScreenViewModel to load the user profile and
 * adds SettingsFragment only after a successful load, showing a progress bar meanwhile. The action
 * bar title comes from FirebaseCfg, and the up button closes the activity.
 */
package com.quanovia.quanovia.settings

import android.os.Bundle
import android.view.MenuItem
import android.widget.ProgressBar
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.quanovia.quanovia.R
import com.quanovia.quanovia.data.model.LegacyResult
import com.quanovia.quanovia.helpers.hide
import com.quanovia.quanovia.helpers.show
import com.quanovia.quanovia.utils.FirebaseCfg

open class SettingsActivity : AppCompatActivity() {

    /**
     * Obtained through viewModels(), so the same view model and its LiveData outlive configuration
     * changes of this activity.
     */
    val viewModel: SettingsScreenViewModel by viewModels()

    private var progressBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        progressBar = findViewById(R.id.progressBar)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = FirebaseCfg.getString("asset_menu_my_account_text")
        }

        // Success shows the settings screen, Loading shows the spinner, Error hides the spinner
        // without reloading.
        viewModel.userProfileLiveData.observe(this) { result ->
            if (result is LegacyResult.Success) {
                progressBar?.hide()
                // Each Success delivery replaces the placeholder's content with a new
                // SettingsFragment instance, including deliveries to the observer registered after
                // a recreation.
                displaySettingsFragment()
            }
            if (result is LegacyResult.Loading) {
                progressBar?.show()
            }
            if (result is LegacyResult.Error) {
                progressBar?.hide()
            }
        }
        // Called on every onCreate, including after a configuration change, so the profile is
        // requested again each time.
        viewModel.loadUserProfile()
    }

    /**
     * Open so a subclass can put a different fragment into the same container.
     */
    protected open fun displaySettingsFragment() {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.settings_fragment_placeholder, SettingsFragment())
            .commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
