/*
 * Builds a custom action bar from the toolbar layout and connects its hamburger icon to a
 * navigation drawer fragment, its cancel text to a caller's listener, and an optional back button.
 * setupActionBar must run first, because it sets the lateinit view, fragment and drawer layout
 * that every other method reads. The other methods look up their views again in the inflated
 * layout on each call. The hamburger icon is shared: setBackButtonVisibility and
 * setNavDrawerEnabled both change its visibility, so whichever runs last decides it.
 */
package com.quanovia.quanovia.mainscreen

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

    /**
     * These three fields are set only by setupActionBar, so any method called before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mActionBarView: View
    private lateinit var mNavigationDrawerFragment: NavigationDrawerFragment
    private lateinit var mNavigationDrawerLayout: DrawerLayout

    interface CancelButtonClickListener {
        fun onCancelButtonClick()
    }

    interface BackButtonClickListener  {
        fun onBackButtonClick()
    }

    fun setupActionBar(activity: FragmentActivity, cancelButtonClickListener: CancelButtonClickListener, navigationDrawerFragmentId: Int, navigationDrawerLayout: DrawerLayout) {
        // The platform action bar can be null, and every use of it is null-safe, so with no action
        // bar the view is still inflated and wired but never attached.
        val actionBar = activity.actionBar
        actionBar?.setDisplayShowCustomEnabled(true)

        val inflater = LayoutInflater.from(activity)
        // The view is inflated with no parent because setCustomView attaches it to the action bar.
        mActionBarView = inflater.inflate(R.layout.toolbar, null)
        actionBar?.setCustomView(mActionBarView)

        mNavigationDrawerLayout = navigationDrawerLayout
        // This cast throws if no fragment has that id or the fragment is of another type.
        mNavigationDrawerFragment = activity.supportFragmentManager
                .findFragmentById(navigationDrawerFragmentId) as NavigationDrawerFragment
        mNavigationDrawerFragment.setUp(
                navigationDrawerFragmentId,
                navigationDrawerLayout)

        val hamburgerIcon = mActionBarView.findViewById<AppCompatImageView>(R.id.ic_menu_hamburger)
        // The click toggles the drawer based on its current state and logs a separate event for
        // opening and for closing.
        hamburgerIcon.setOnClickListener {
            if (mNavigationDrawerFragment.isDrawerOpen) {
                mNavigationDrawerFragment.closeDrawer()
                EventUtils.logEvent("drawer_close")
            } else {
                mNavigationDrawerFragment.openDrawer()
                EventUtils.logEvent("drawer_open")
            }
        }

        val cancelButton = mActionBarView.findViewById<TextView>(R.id.textview_cancel)
        cancelButton.setOnClickListener { cancelButtonClickListener.onCancelButtonClick() }

        // The home icon and the title are hidden so only the custom view shows.
        actionBar?.setDisplayShowHomeEnabled(false)
        actionBar?.setDisplayShowTitleEnabled(false)
    }

    fun setCancelButtonVisibility(isVisible: Boolean) {
        val cancelButton = mActionBarView.findViewById<TextView>(R.id.textview_cancel)
        if (isVisible)
            cancelButton.visibility = View.VISIBLE
        else
            cancelButton.visibility = View.GONE
    }

    fun setBackButtonVisibility(isVisible: Boolean) {
        val menuBurgerIcon = mActionBarView.findViewById<AppCompatImageView>(R.id.ic_menu_hamburger)
        val backButton = mActionBarView.findViewById<ImageView>(R.id.back_button)
        if (isVisible) {
            menuBurgerIcon.hide()
            backButton.show()
        } else {
            menuBurgerIcon.show()
            backButton.hide()
        }
    }

    /**
     * Setting a listener replaces any earlier back button listener.
     */
    fun setBackButtonListener(backButtonClickListener: BackButtonClickListener) {
        val backButton = mActionBarView.findViewById<ImageView>(R.id.back_button)
        backButton.setOnClickListener{backButtonClickListener.onBackButtonClick()}
    }

    /**
     * Locking the drawer closed also stops swipe gestures from opening it, and hiding the icon
     * removes the tap path.
     */
    fun setNavDrawerEnabled(isEnabled: Boolean) {
        val hamburgerMenuButton = mActionBarView.findViewById<AppCompatImageView>(R.id.ic_menu_hamburger)
        if (isEnabled) {
            hamburgerMenuButton.visibility = View.VISIBLE
            mNavigationDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        } else {
            hamburgerMenuButton.visibility = View.GONE
            mNavigationDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }
}
