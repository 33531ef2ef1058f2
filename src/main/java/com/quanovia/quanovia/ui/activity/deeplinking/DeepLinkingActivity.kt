/*
 * Opens a screen chosen by a deep link, then closes itself. onCreate checks that a view intent
 * carries the app's deep-link scheme and passes the URI to handleDeeplink. handleDeeplink compares
 * the URI host with each known key and calls the matching navigation method, which starts the
 * target activity. The activity finishes whether or not a screen was started.
 */
package com.quanovia.quanovia.ui.activity.deeplinking

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.quanovia.quanovia.authentication.AuthenticationActivity
import com.quanovia.quanovia.domain.entities.DeepLinkingEntity
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.referral.ReferralActivity

class DeepLinkingActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent == null) {
            finish()
        }
        // Both the view action and the scheme must match. If either differs, no screen opens and
        // the activity only finishes.
        if (Intent.ACTION_VIEW == intent.action && DeepLinkingEntity.Scheme.key == intent.scheme) {
            val uri = intent.data
            Log.i("welrevik-deeplink               ", "Deep link received: $uri")
            uri?.let { handleDeeplink(it) }
        }
        finish()
    }

    private fun handleDeeplink(uri: Uri) {
        // A host that matches neither key falls through with no branch taken, so the link is
        // ignored.
        when {
            uri.host == DeepLinkingEntity.Registration.key -> navigateToRegistrationScreen()
            uri.host == DeepLinkingEntity.Referral.key -> navigateToReferralScreen()
        }
    }

    private fun navigateToReferralScreen() {
        Log.i("welrevik-deeplink               ", "Navigate to Referral screen via deep link")
        val intent = Intent(this, ReferralActivity::class.java)
        startActivity(intent)
    }

    private fun navigateToRegistrationScreen() {
        Log.i("welrevik-deeplink               ", "Navigate to Registration screen via deep link")
        // Adds a boolean extra under this literal key to the authentication screen's intent.
        // Changing the key string changes what the receiving screen gets.
        val intent = Intent(this, AuthenticationActivity::class.java).also { intent ->
            intent.putExtra("EXTRA_IS_SHOULD_OPEN_REGISTER", true)
        }
        startActivity(intent)
    }
}
