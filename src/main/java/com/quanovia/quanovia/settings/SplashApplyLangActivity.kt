/*
 * Shows a splash layout while FirebaseCfg runs its remote config initialization. Once that reports
 * success, it opens AuthenticationActivity as the start of a fresh task, while other results leave
 * the splash on screen.
 */
package com.quanovia.quanovia.settings

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.quanovia.quanovia.R
import com.quanovia.quanovia.authentication.AuthenticationActivity
import com.quanovia.quanovia.data.model.LegacyResult
import com.quanovia.quanovia.utils.FirebaseCfg

class SplashApplyLangActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_login_splash_screen)

        FirebaseCfg.firstRunInitializationResultLiveData.observe(this, { result ->
            if (result is LegacyResult.Success) {
                val intent = Intent(this, AuthenticationActivity::class.java)
                // CLEAR_TASK together with NEW_TASK removes all existing activities of the task,
                // this one included, so back cannot return to the splash or to earlier screens.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or
                        Intent.FLAG_ACTIVITY_NO_ANIMATION
                startActivity(intent)
            }
        })
        FirebaseCfg.initRemoteConfig()
    }
}
