/*
 * Hosts a quick tune screen. onCreate inflates the layout, sets up the action bar with the drawer,
 * and puts the fragment from getQuickTuneFragment into fragmentContainer. Drawer selections go to
 * NavigationDrawerHandler. When the handler calls replaceFragmentListener, a back button appears
 * that routes to onBackPressed, which removes whatever sits in container and hides that button
 * again. Subclasses can change the fragment, the close action and what starting or stopping audio
 * does.
 */
package com.quanovia.quanovia.ui.quicktune

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.quanovia.quanovia.R
import com.quanovia.quanovia.scaffold.BaseFragmentActivity
import com.quanovia.quanovia.mainscreen.HomeActivity
import com.quanovia.quanovia.scaffold.NavigationDrawerFragment
import com.quanovia.quanovia.scaffold.NavigationDrawerHandler
import com.quanovia.quanovia.scaffold.WelrevikActionBar
import com.quanovia.quanovia.ui.fragment.quicktune.QuickTuneActivityListener
import com.quanovia.quanovia.ui.fragment.quicktune.QuickTuneFragment

open class QuickTuneActivity : BaseFragmentActivity(), NavigationDrawerFragment.NavigationDrawerCallbacks,
    QuickTuneActivityListener {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, QuickTuneActivity::class.java))
        }
    }

    private val navigationDrawerHandler = NavigationDrawerHandler(this)
    private val welrevikActionBar = WelrevikActionBar()
    /**
     * The cancel button gets a listener that does nothing, so a cancel tap has no effect on this
     * screen.
     */
    private val onCancelButtonClickListener = object : WelrevikActionBar.CancelButtonClickListener {
        override fun onCancelButtonClick() {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_tune)

        welrevikActionBar.setupActionBar(this, onCancelButtonClickListener, R.id.navigation_drawer,
                findViewById(R.id.drawer_layout))

        // This runs on every creation, including recreation from saved state. Because it uses
        // replace, any fragment already in fragmentContainer is swapped out rather than a second
        // one being stacked.
        showQuickTuneFragment()



        // The back button this reveals calls onBackPressed, so tapping it behaves the same as the
        // system back key.
        navigationDrawerHandler.replaceFragmentListener = {
            welrevikActionBar.setBackButtonVisibility(true)
            val activity = this
            welrevikActionBar.setBackButtonListener(object : WelrevikActionBar.BackButtonClickListener {
                override fun onBackButtonClick() {
                    activity.onBackPressed()
                }
            })
        }
    }

    public override fun onBackPressed() {
        val findFragmentById = supportFragmentManager.findFragmentById(R.id.container)
        // If a drawer screen sits in container, back removes it and hides the back button without
        // leaving the activity. The default back handling runs only when container is empty.
        if (findFragmentById != null) {
            supportFragmentManager.beginTransaction().remove(findFragmentById)
                    .commit()
            welrevikActionBar.setBackButtonVisibility(false)
        } else {
            super.onBackPressed()
        }
    }

    open fun getQuickTuneFragment(): Fragment = QuickTuneFragment.newInstance()

    fun showQuickTuneFragment() {
        val quickTuneFragment = getQuickTuneFragment()
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, 0, 0, R.anim.slide_out_up)
                .replace(R.id.fragmentContainer, quickTuneFragment)
                .commit()
    }

    override fun onNavigationDrawerItemSelected(viewId: Int) {
        navigationDrawerHandler.onNavigationDrawerItemSelected(viewId)
    }

    override fun onCloseClick() {
        finish()
    }

    override fun getScreenName(): String {
        return "QuickTuneActivity"
    }

    /**
     * Opens HomeActivity and then finishes, so this screen is not left beneath it.
     */
    override fun onStartAudio() {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    override fun onStopAudio() {
        finish()
    }
}
