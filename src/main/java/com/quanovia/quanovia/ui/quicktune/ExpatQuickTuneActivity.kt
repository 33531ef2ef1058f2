package com.quanovia.quanovia.ui.quicktune

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.quanovia.quanovia.R
import com.quanovia.quanovia.mainscreen.ExpatHomeActivity
import com.quanovia.quanovia.ui.fragment.expatquicktune.ExpatQuickTuneFragment

class ExpatQuickTuneActivity : QuickTuneActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ExpatQuickTuneActivity::class.java))
        }

        fun startFrom(activity: Activity, startFrom: StartFrom) {
            val intent = Intent(activity, ExpatQuickTuneActivity::class.java)
            intent.putExtra(EXTRA_START_FROM, startFrom.screenName)
            activity.startActivity(intent)
        }

        const val EXTRA_START_FROM = "start_from"

        enum class StartFrom(val screenName: String) { SCANNING("scanning"), HOME("home") }
    }

    private var startFrom: String? = null
    private var previousStartFrom: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startFrom = intent.getStringExtra(EXTRA_START_FROM)
    }

    /**
     * Restoring the prior origin before leaving means a later close uses the origin from before
     * the last new intent.
     */
    fun openHomeActivity() {
        // Go back to the origin that was current before the last new intent
        startFrom = previousStartFrom
        ExpatHomeActivity.start(this)
    }

    override fun getQuickTuneFragment(): Fragment = ExpatQuickTuneFragment.newInstance()

    override fun onStartAudio() {
        openHomeActivity()
    }

    /**
     * Stopping audio deliberately does not finish this screen, unlike the base class.
     */
    override fun onStopAudio() {
    }

    /**
     * Keeps the prior origin so openHomeActivity can restore it. An intent without the extra
     * leaves startFrom null, and close then finishes instead of opening home.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        previousStartFrom = startFrom
        startFrom = intent.getStringExtra(EXTRA_START_FROM)
    }

    override fun onBackPressed() {
        // A drawer screen over the list is removed first, as the base class does.
        if (supportFragmentManager.findFragmentById(R.id.container) != null) {
            super.onBackPressed()
        } else {
            onCloseClick()
        }
    }

    /**
     * Back press with no drawer screen open is routed here too, so back and close behave the same.
     */
    override fun onCloseClick() {
        if(startFrom == StartFrom.HOME.screenName) {
            openHomeActivity()
        } else {
            finish()
        }
    }
}
