package com.quanovia.quanovia.mainscreen

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.quanovia.quanovia.R
import com.quanovia.quanovia.utils.EventUtils

/**
 * Shown when the remote config forces an update: the only way on is the store page of the app;
 * leaving this screen closes the app.
 */
class ForceUpdateActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_force_update)
        EventUtils.logEvent("force_update_screen")
        findViewById<TextView>(R.id.force_update_button).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishAffinity()
            }
        })
    }
}
