/*
 * Hosts the referral screen: it logs the screen view, hides the action bar, and shows
 * ReferralComposable in a scaffold whose back action finishes the activity.
 */
package com.quanovia.quanovia.referral

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.quanovia.quanovia.ui.compose.components.WelrevikScaffold
import com.quanovia.quanovia.utils.EventUtils

class ReferralActivity : AppCompatActivity() {

    /**
     * Created lazily and scoped to this activity, so it survives configuration changes such as
     * rotation.
     */
    val viewModel: ReferralViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        EventUtils.setCurrentScreen("referral_screen")
        EventUtils.logEvent("referral_screen")
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()

        // The test tag reuses the analytics screen name, so UI tests can find this screen by it.
        setContent {
            WelrevikScaffold(
                modifier = Modifier.testTag("referral_screen"),
                onBackClick = { finish() }
            ) {
                ReferralComposable(viewModel = viewModel)
            }
        }
    }
}
