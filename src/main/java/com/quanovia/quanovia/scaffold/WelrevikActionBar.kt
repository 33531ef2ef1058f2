/*
 * Builds a custom action bar from the toolbar layout and ties its hamburger button to a navigation
 * drawer fragment and layout. setupActionBar must run first, because it inflates the view and
 * assigns the lateinit fields that every other method reads; calling the others earlier throws.
 * The remaining methods toggle the cancel, back and hamburger views and the drawer lock mode, and
 * forward back-button taps to a listener. A top-level helper wraps a plain lambda as a
 * BackButtonClickListener.
 */
package com.quanovia.quanovia.scaffold

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import com.quanovia.quanovia.R
import com.quanovia.quanovia.helpers.hide
import com.quanovia.quanovia.helpers.show
import com.quanovia.quanovia.utils.EventUtils

class WelrevikActionBar {
    private lateinit var mActionBarView: View
    private lateinit var mNavigationDrawerFragment: NavigationDrawerFragment
    private lateinit var mNavigationDrawerLayout: DrawerLayout
    /**
     * The activity's framework actionBar may be null. In that case the view is still inflated and
     * wired, but it is never attached to a bar. The cast throws if no NavigationDrawerFragment
     * exists under navigationDrawerFragmentId.
     */
    fun setupActionBar(activity: FragmentActivity, cancelButtonClickListener: CancelButtonClickListener, navigationDrawerFragmentId: Int, navigationDrawerLayout: DrawerLayout) {
        val actionBar = activity.actionBar
        actionBar?.setDisplayShowCustomEnabled(true)
        val inflater = LayoutInflater.from(activity)
        mActionBarView = inflater.inflate(R.layout.toolbar, null)
        actionBar?.setCustomView(mActionBarView)
        mNavigationDrawerLayout = navigationDrawerLayout
        mNavigationDrawerFragment =
            activity.supportFragmentManager.findFragmentById(navigationDrawerFragmentId) as NavigationDrawerFragment
        mNavigationDrawerFragment.setUp(
            navigationDrawerFragmentId,
            navigationDrawerLayout
        )
        mActionBarView.findViewById<View>(R.id.ic_menu_hamburger)
            .setOnClickListener {
                // The hamburger toggles by the drawer's current state and logs "close_menu" or
                // "open_menu" to match.
                if (mNavigationDrawerFragment.isDrawerOpen) {
                    mNavigationDrawerFragment.closeDrawer()
                    EventUtils.logEvent("close_menu")
                } else {
                    mNavigationDrawerFragment.openDrawer()
                    EventUtils.logEvent("open_menu")
                }
            }
        mActionBarView.findViewById<View>(R.id.textview_cancel)
            .setOnClickListener { v -> cancelButtonClickListener.onCancelButtonClick() }
        // Home icon and title are turned off so only the custom view shows in the bar.
        actionBar?.setDisplayShowHomeEnabled(false)
        actionBar?.setDisplayShowTitleEnabled(false)
    }

    fun setCancelButtonVisibility(isVisible: Boolean) {
        val cancelButton = mActionBarView.findViewById<TextView>(R.id.textview_cancel)

        if (isVisible) {
            cancelButton.visibility = View.VISIBLE
        } else {
            cancelButton.visibility = View.GONE
        }
    }

    /**
     * Back and hamburger share one slot: showing either one hides the other. This does not touch
     * the drawer lock mode set by setNavDrawerEnabled.
     */
    fun setBackButtonVisibility(isVisible: Boolean) {
        val hamburgerMenu = mActionBarView.findViewById<AppCompatImageView>(R.id.ic_menu_hamburger)

        val backButton = mActionBarView.findViewById<ImageView>(R.id.back_button)

        if (isVisible) {
                hamburgerMenu.hide()
                backButton.show()
            } else {
            hamburgerMenu.show()
            backButton.hide()
            }
    }

    fun setBackButtonListener(backButtonClickListener: BackButtonClickListener) {
        val backButton = mActionBarView.findViewById<ImageView>(R.id.back_button)
        backButton.setOnClickListener {
            backButtonClickListener.onBackButtonClick()
        }
    }

    /**
     * Disabling hides the hamburger and locks the drawer closed, so it cannot be swiped open
     * either; enabling unlocks it again.
     */
    fun setNavDrawerEnabled(isEnabled: Boolean) {
        val hamburgerMenu = mActionBarView.findViewById<AppCompatImageView>(R.id.ic_menu_hamburger)

        if (isEnabled) {
            hamburgerMenu.visibility = View.VISIBLE
            mNavigationDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        } else {
            hamburgerMenu.visibility = View.GONE
            mNavigationDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }


    interface CancelButtonClickListener {
        fun onCancelButtonClick()
    }

    interface BackButtonClickListener {
        fun onBackButtonClick()
    }
}

/**
 * Lets callers pass a lambda where a listener is required, e.g.
 * setBackButtonListener(OnBackButtonClick { finish() }).
 */
fun OnBackButtonClick(listener: () -> Unit): WelrevikActionBar.BackButtonClickListener {
    return object : WelrevikActionBar.BackButtonClickListener {
        override fun onBackButtonClick() {
            listener()
        }
    }
}
