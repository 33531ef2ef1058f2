/*
 * Builds the side navigation menu: it fills the entry labels from remote config strings, picks
 * which entries show from try-now mode, the referral feature flags, the email-domain whitelist and
 * a stored promotion, and shows the build version with any deep-link environment. Most taps close
 * the drawer and pass the tapped view's id to the host activity through NavigationDrawerCallbacks,
 * which onAttach requires the activity to implement. The host must call setUp with the drawer
 * container id and the DrawerLayout; until then the open, close and isDrawerOpen helpers do
 * nothing or return false. The binding is created in onCreateView and then read by onViewCreated,
 * onResume and the click handlers.
 */
package com.quanovia.quanovia.scaffold

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.preference.PowerPreference
import com.quanovia.quanovia.R
import com.quanovia.quanovia.data.UserRepository
import com.quanovia.quanovia.data.prefs.Prefs
import com.quanovia.quanovia.databinding.FragmentNavigationDrawerBinding
import com.quanovia.quanovia.helpers.hide
import com.quanovia.quanovia.helpers.show
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.player.PlayerActivity
import com.quanovia.quanovia.ui.activity.configuration.ConfigurationActivity
import com.quanovia.quanovia.utils.AnimationUtils
import com.quanovia.quanovia.utils.Environment
import com.quanovia.quanovia.utils.EventUtils
import com.quanovia.quanovia.utils.FeatureUtils
import com.quanovia.quanovia.utils.FirebaseCfg
import com.quanovia.quanovia.utils.StringUtils

/**
 * Registers itself as the click listener so that one onClick handles most menu entries.
 */
class NavigationDrawerFragment : Fragment(), View.OnClickListener {
    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private var callback: NavigationDrawerCallbacks? = null

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private var drawerToggle: ActionBarDrawerToggle? = null
    /**
     * Stays null until setUp runs, so every drawer helper checks it before use.
     */
    private var drawerLayout: DrawerLayout? = null
    /**
     * The drawer's own view, found by the id given to setUp; openDrawer, closeDrawer and
     * isDrawerOpen act on this view.
     */
    private var containerView: View? = null

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding:FragmentNavigationDrawerBinding


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentNavigationDrawerBinding.inflate(inflater, container, false)
        val view = binding.root

        // Must run after the binding is assigned, because initListeners reads binding for the
        // feedback, help and tutorial entries.
        initListeners(view)
        showConfigScreen()
        // Placeholder label that onResume replaces with the environment-aware version text.
        binding.version.text = "1.45.0"
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val etReferral = binding.etReferral
        val etLogout = binding.etLogout
        val textviewLogin = binding.textviewLogin
        val textviewRegister = binding.textviewRegister
        val etProfile = binding.etProfile
        val etLanguage = binding.etLanguage

        // Every label comes from a remote config key, so the wording can change without a new
        // build.
        binding.etListenScreen.text =  FirebaseCfg.getString("asset_menu_home_screen_text")
        etReferral.text = FirebaseCfg.getString("asset_menu_referral_text")
        binding.etChannel.text =  FirebaseCfg.getString("asset_menu_supported_channels_text")
        binding.etShare.text =  FirebaseCfg.getString("asset_menu_share_text")
        binding.etFeedback.text =  FirebaseCfg.getString("asset_menu_feedback_title")
        binding.etHelp.text =  FirebaseCfg.getString("asset_menu_using_welrevik_text")
        binding.etTutorial.text =   FirebaseCfg.getString("asset_menu_tutorial_text")
        binding.etTips.text =  FirebaseCfg.getString("asset_menu_tips_text")
        binding.etFaq.text =   FirebaseCfg.getString("asset_menu_faq_text")
        binding.etTermsOfService.text =  FirebaseCfg.getString("asset_menu_terms_of_use_text")
        binding.etPrivacyPolicy.text =   FirebaseCfg.getString("asset_menu_privacy_policy_text")
        etProfile.text =   FirebaseCfg.getString("asset_menu_my_account_text")
        etLogout.text =   FirebaseCfg.getString("asset_menu_logout_text")
        binding.versionName.text =   FirebaseCfg.getString("asset_menu_version_text")
        textviewLogin.text = FirebaseCfg.getString("asset_login_button_text")
        textviewRegister.text = FirebaseCfg.getString("asset_register_button_text")
        etLanguage.text =  FirebaseCfg.getString("asset_account_language_text")

        // In try-now mode the account entries swap: logout and profile hide, login and register
        // show; otherwise the layout's own visibility stays.
        if (Prefs.isTryNowMode) {
            etLogout.hide()
            textviewLogin.show()
            textviewRegister.show()
            etProfile.hide()
        }
        setupReferralAccess(etReferral)

        // The share-promotion entry shows while a promotion pushed by the server is stored.
        view.findViewById<TextView>(R.id.et_promotion).apply {
            text = FirebaseCfg.getString("asset_share_promotion_refer_now_text")
            // Shows the entry only when a non-empty promotion string is stored; nothing in this
            // method hides it again.
            if (Prefs.getInstance().getString("share_promotion_menu", "").isNotEmpty()) show()
        }

        // The base call comes last, after every label and visibility has been set.
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Hides the entry first, then shows it only on one path: open access enabled; or a non-try-now
     * user with an empty whitelist; or a non-try-now user whose email domain is listed. A disabled
     * feature, or a try-now user without open access, leaves it hidden.
     */
    private fun setupReferralAccess(referralMenuEntry: TextView) {
        referralMenuEntry.hide()
        if (!FeatureUtils.isReferralEnabled()) {
            Log.i("welrevik-referral               ", "Referral program feature is disabled")
            return
        }
        if (FeatureUtils.isReferralOpenAccessEnabled()) {
            Log.i("welrevik-referral               ", "All users authorized for Referral program (including anonymous)")
            referralMenuEntry.show()
            return
        }
        if (!Prefs.isTryNowMode) {
            val emailDomainWhitelist = FirebaseCfg.getString("param_referral_email_domain_whitelist").trim()
            Log.d("welrevik-referral               ", "Referral email domain whitelist: $emailDomainWhitelist")
            if (emailDomainWhitelist.isEmpty()) {
                Log.i("welrevik-referral               ", "Referral email domain whitelist is empty and user is not anonymous, so enable Referral program feature")
                referralMenuEntry.show()
                return
            }
            val emailParts = getUserEmail().split("@", limit = 2)
            // An email without "@" gives a single part, so index 1 throws and the domain becomes
            // empty instead of crashing.
            val emailDomain = try { emailParts[1] } catch (e: Exception) { "" }
            // The domain is matched against the comma-separated whitelist; if it is not matched
            // the entry stays hidden.
            if (StringUtils.isStringListed(emailDomain, emailDomainWhitelist, ",")) {
                Log.d("welrevik-referral               ", "User with email domain $emailDomain authorized for Referral program")
                referralMenuEntry.show()
            }
        }
    }

    private fun getUserEmail(): String {
        // Returns an empty string when there is no cached profile or it has no email, which leads
        // to an empty domain above.
        return UserRepository.getCachedProfile()?.email ?: ""
    }

    /**
     * Links this fragment to the host's DrawerLayout and action bar; call it after the activity's
     * views exist.
     */
    fun setUp(fragmentId: Int, drawerLayout: DrawerLayout?) {
        // setup navigation drawer and the action bar
        containerView = activity?.findViewById(fragmentId)
        this.drawerLayout = drawerLayout
        // set up the drawer's shadow
        this.drawerLayout?.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START)
        // set up the ActionBarDrawerToggle
        drawerToggle = object : ActionBarDrawerToggle(
            activity,
            this.drawerLayout,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        ) {
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                // exit early if fragment is detached
                if (!isAdded) return

                activity?.invalidateOptionsMenu() // calls onPrepareOptionsMenu()
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)

                //hide keyboard
                val view = activity?.currentFocus
                // The keyboard is hidden before the isAdded check, so this step runs even when the
                // menu refresh is skipped.
                if (view != null) {
                    val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    imm?.hideSoftInputFromWindow(view.windowToken, 0)
                }

                // exit early if fragment is detached
                if (!isAdded) return
                activity?.invalidateOptionsMenu() // calls onPrepareOptionsMenu()
            }
        }

        // sync the toggle state once the drawer layout has been laid out
        this.drawerLayout?.post {
            drawerToggle?.syncState()
        }

        // The toggle was assigned just above, so the non-null assertion holds here.
        this.drawerLayout?.addDrawerListener(drawerToggle!!)
    }

    /**
     * Entries looked up by id go to onClick; help and tutorial use their own lambdas, so onClick
     * never sees those two.
     */
    private fun initListeners(rootView: View) {
        rootView.findViewById<View>(R.id.et_referral).setOnClickListener(this)
        rootView.findViewById<View>(R.id.et_listen_screen).setOnClickListener(this)
        rootView.findViewById<View>(R.id.et_channel).setOnClickListener(this)
        rootView.findViewById<View>(R.id.et_notification).setOnClickListener(this)
        rootView.findViewById<View>(R.id.et_tips).setOnClickListener(this)
        rootView.findViewById<View>(R.id.et_faq).setOnClickListener(this)
        rootView.findViewById<View>(R.id.et_profile).setOnClickListener(this)
        rootView.findViewById<View>(R.id.et_logout).setOnClickListener(this)
        rootView.findViewById<View>(R.id.et_terms_of_service).setOnClickListener(this)
        rootView.findViewById<View>(R.id.et_privacy_policy).setOnClickListener(this)
        rootView.findViewById<View>(R.id.et_share).setOnClickListener(this)
        rootView.findViewById<View>(R.id.textview_login).setOnClickListener(this)
        rootView.findViewById<View>(R.id.textview_register).setOnClickListener(this)
        rootView.findViewById<View>(R.id.et_language).setOnClickListener(this)
        rootView.findViewById<View>(R.id.et_promotion).setOnClickListener(this)

        // Feedback also goes to onClick, so tapping it closes the drawer and forwards its id.
        binding.etFeedback.setOnClickListener(this)
        binding.etHelp.setOnClickListener {
            onHelpClicked()
        }
        binding.etTutorial.setOnClickListener {
            onTutorialClicked()
        }
    }

    /**
     * Only when the "show_config_screen" preference is true do the two version labels get
     * listeners; otherwise taps on them do nothing.
     */
    private fun showConfigScreen() {
        if (Prefs.getInstance().getBoolean("show_config_screen", false)) {
            binding.version.setOnClickListener(this)
            binding.versionName.setOnClickListener(this)
        }
    }

    /**
     * Returns false until setUp has supplied both the layout and the container view.
     */
    val isDrawerOpen: Boolean
        get() = drawerLayout != null && containerView != null && drawerLayout!!.isDrawerOpen(containerView!!)

    fun closeDrawer() {
        if (containerView != null && drawerLayout != null) drawerLayout!!.closeDrawer(containerView!!)
    }

    fun openDrawer() {
        if (containerView != null && drawerLayout != null)
            drawerLayout?.openDrawer(containerView!!)
    }

    @Deprecated("Deprecated in Java")
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            // A host that does not implement the interface fails here at once, with a clearer
            // message, instead of at the first tap.
            callback = activity as NavigationDrawerCallbacks
        } catch (e: ClassCastException) {
            throw ClassCastException("Activity must implement NavigationDrawerCallbacks.")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that a tap arriving after detach does not reach a stale activity.
        callback = null
    }

    /**
     * Needed so that the toggle's drawer indicator matches the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // forward the configuration changes to drawer toggle
        drawerToggle?.onConfigurationChanged(newConfig)
    }

    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle handles the home button that opens the drawer; any other item falls through
        // to the base class.
        return try {
            val res = drawerToggle?.onOptionsItemSelected(item)
            res == true || super.onOptionsItemSelected(item)
        } catch (ex: Exception) {
            // On any exception the activity is finished and PlayerActivity started, and true marks
            // the item as handled.
            activity?.finish()
            startActivity(Intent(context, PlayerActivity::class.java))
            true
        }
    }

    /**
     * Runs on every resume, so a deep-link environment saved while the app was paused shows up on
     * return.
     */
    override fun onResume() {
        super.onResume()
        val sharedPreferences = PowerPreference.getFileByName("Welrevik_Environment")
        val envDeepLinkString = sharedPreferences.getString("deeplink_environment")
        val isEnvironmentNull = TextUtils.isEmpty(envDeepLinkString)

        if (isEnvironmentNull) {
            binding.version.text = "1.45.0"
        } else {
            var envWruteFormat: String = envDeepLinkString!!
            // The production constant is shown as "prod"; any other stored value is shown as
            // stored, for example "qa" gives "(qa)1.45.0".
            if (envDeepLinkString == Environment.PRODUCTION) {
                envWruteFormat = "prod"
            }
            val env = "($envWruteFormat)"+"1.45.0"
            binding.version.text = env
        }
    }

    /**
     * The version views first start their own screens, then, like every other entry, close the
     * drawer and forward their id.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.version->  {
                startActivity(Intent(activity, ConfigurationActivity::class.java))
            }
            R.id.version_name-> {
                PowerPreference.showDebugScreen(false)
            }
        }
        // closeDrawer does nothing if setUp has not run, but the id is still forwarded.
        closeDrawer()
        callback?.onNavigationDrawerItemSelected(v.id)
    }

    /**
     * Toggles the help sub-list in place without closing the drawer; the "help_open" event is
     * logged only when it expands.
     */
    fun onHelpClicked() {
        val helpList = binding.helpList
        if (helpList.visibility == View.VISIBLE) {
            AnimationUtils.collapse(helpList)
        } else {
            EventUtils.logEvent("help_open")
            AnimationUtils.expand(helpList)
        }
    }

    fun onTutorialClicked() {
        closeDrawer()
        // The 200 ms delay lets the close animation run first; with no drawerLayout nothing is
        // posted, so the tutorial id is never forwarded.
        drawerLayout?.postDelayed({ callback?.onNavigationDrawerItemSelected(R.id.et_tutorial) }, 200)
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    interface NavigationDrawerCallbacks {
        /**
         * Gets the view id of the tapped entry, or R.id.et_tutorial from the delayed tutorial
         * path.
         */
        fun onNavigationDrawerItemSelected(id: Int)
    }
}
