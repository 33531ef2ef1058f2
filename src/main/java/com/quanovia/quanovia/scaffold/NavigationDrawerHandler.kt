/*
 * Routes taps on navigation drawer items, identified by view id, to screens, fragments, dialogs
 * and account actions for the hosting BaseFragmentActivity. onNavigationDrawerItemSelected is the
 * single entry point. It dispatches to helpers that start activities through nextActivity, swap
 * the R.id.container fragment through replaceFragment, or show dialogs. Login, register and
 * tutorial first check whether the streaming service runs and, if it does, ask the user to stop
 * audio before going on. Logout clears repositories, tokens, preferences and analytics identities,
 * then starts authentication in a fresh task. The language screen's result comes back through the
 * launcher registered at construction, which recreates the activity when the language changed.
 */
package com.quanovia.quanovia.scaffold

import com.quanovia.quanovia.data.network.MessageManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import android.text.TextUtils
import com.appsflyer.AppsFlyerLib
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.reflect.TypeToken
import com.livechatinc.inappchat.ChatWindowActivity
import com.preference.PowerPreference
import com.quanovia.quanovia.R
import com.quanovia.quanovia.ServerAccess
import com.quanovia.quanovia.authentication.AuthenticationActivity
import com.quanovia.quanovia.data.DataManager
import com.quanovia.quanovia.data.UserRepository
import com.quanovia.quanovia.data.model.api.CallError
import com.quanovia.quanovia.data.model.api.Callback
import com.quanovia.quanovia.data.model.api.requests.FeedbackRequest
import com.quanovia.quanovia.data.model.api.responses.WelrevikResult
import com.quanovia.quanovia.data.network.ChannelsRepository
import com.quanovia.quanovia.data.network.firebase.FirebaseEventManager
import com.quanovia.quanovia.data.network.model.MessageResponse
import com.quanovia.quanovia.data.prefs.Prefs
import com.quanovia.quanovia.helpers.logEvent
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.logging.LogsAsyncTask
import com.quanovia.quanovia.managers.AudioSessionManager
import com.quanovia.quanovia.managers.PilgrimManager
import com.quanovia.quanovia.referral.ReferralActivity
import com.quanovia.quanovia.settings.LanguageActivity
import com.quanovia.quanovia.settings.SettingsActivity
import com.quanovia.quanovia.streaming.WelrevikService
import com.quanovia.quanovia.tips.TipsActivity
import com.quanovia.quanovia.tutorial.TutorialActivity
import com.quanovia.quanovia.ui.popup.promotiondialog.SharePromotionDialog
import com.quanovia.quanovia.utils.DialogUtil
import com.quanovia.quanovia.utils.EventUtils
import com.quanovia.quanovia.utils.FeatureUtils
import com.quanovia.quanovia.utils.FeedbackUtils
import com.quanovia.quanovia.utils.FirebaseCfg
import com.quanovia.quanovia.utils.JsonUtils
import com.quanovia.quanovia.utils.TokenUtils
import retrofit2.Response

open class NavigationDrawerHandler(activity: BaseFragmentActivity) : NavigationDrawerFragment.NavigationDrawerCallbacks {
    /**
     * Every Intent, dialog and fragment transaction uses this activity. Because it is a var, the
     * launcher callback below reads its value when the result arrives, not the constructor
     * parameter.
     */
    var activity: BaseFragmentActivity = activity
    /**
     * replaceFragment invokes this right before each fragment swap; by default it does nothing.
     */
    var replaceFragmentListener : (() -> Unit ) = {}
    
    /**
     * Registered while the handler is constructed, which is possible only before the activity
     * reaches STARTED (later it throws). A handler made later (the pushed rate-us popup's, for its
     * feedback dialog) has none.
     */
    private val activityResultLauncher = if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) null
    else activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Only a RESULT_OK carrying a true "language_changed" extra leads to recreate(); a
            // missing extra or intent counts as not changed.
            if (result?.data?.extras?.getBoolean("language_changed") == true) {
                Log.d("sample-runtime-language       ", "Got language changed result, restarting activity")
                this.activity.recreate()
            }
        }
    }
    
    /**
     * Every selection logs "menu" first; a view id that no branch matches does nothing beyond that
     * event.
     */
    override fun onNavigationDrawerItemSelected(viewId: Int) {
        logEvent("menu")
        when (viewId) {
            R.id.et_language -> openLanguageActivity()
            R.id.et_channel -> {
                // The session id comes from the current playing params and may be null, which
                // SupportChannelFragment.newInstance accepts.
                onChannelSupport("SupportedChannels", AudioSessionManager.getInstance().getPlayingParams().sessionId)
            }        
            R.id.et_faq -> {
                val fragment = HtmDocumentFragment.createInstance("http://www.sample-vendor.example/faq")
                replaceFragment(fragment)
            }
            R.id.et_logout -> performLogOut()
            R.id.et_privacy_policy -> {
                val fragment = HtmDocumentFragment
                    .createInstance("http://www.sample-vendor.example/privacy")
                replaceFragment(fragment)
            }
            R.id.et_terms_of_service -> {
                val fragment = HtmDocumentFragment
                    .createInstance("http://www.sample-vendor.example/terms")
                replaceFragment(fragment)
            }
            R.id.et_feedback -> {
                // With live chat enabled, the chat screen opens and device logs are sent
                // alongside; otherwise the in-app feedback dialog is used.
                if (FeatureUtils.isLiveChatEnabled()) {
                    startLiveChat(AudioSessionManager.getInstance().getSessionId())
                    sendLogs()
                } else {
                    logEvent("feedback_dialog")
                    onFeedback()
                }
            }
            R.id.et_promotion -> {
                // The promotion is stored as JSON under "share_promotion_menu"; an empty or
                // missing value skips the dialog entirely. Image key and learn-more URL come from
                // the message's data, and either may be null.
                val promotion = Prefs.getInstance().getString("share_promotion_menu", "")
                if (!TextUtils.isEmpty(promotion)) {
                    val mappedMessage = JsonUtils.jsonToObject<MessageResponse>(promotion, object : TypeToken<MessageResponse>() {}.type)
                    SharePromotionDialog(activity).apply {
                        setImageKey(mappedMessage.data?.imageFbKey)
                        setLearnMoreUrl(mappedMessage.data?.learnMoreUrl)
                    }
                }
            }
            R.id.et_notification -> {
                // This uses the activity's framework fragmentManager, not the
                // supportFragmentManager that replaceFragment uses, and it does not call
                // replaceFragmentListener. The "notifications" back-stack entry lets back return
                // to the previous screen.
                val fragmentManager = activity.fragmentManager
                if (fragmentManager != null) {
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    if (fragmentTransaction != null) {
                        fragmentTransaction.replace(R.id.container, NotificationsSettingsFragment.createInstance())
                        fragmentTransaction.addToBackStack("notifications")
                        fragmentTransaction.commitAllowingStateLoss()
                    }
                }
            }
            R.id.et_share -> activity.onShareClick()
            R.id.et_tutorial -> {
                // When the streaming service runs, the tutorial opens only after the user confirms
                // stopping audio; otherwise it opens at once.
                if (WelrevikService.isRun()) {
                    showStopAudioAlert({
                        performTutorialAction()
                    })
                } else {
                    performTutorialAction()
                }
            }
            R.id.et_tips -> nextActivity(TipsActivity::class.java, false)
            R.id.et_profile -> openSettingActivity()
            R.id.et_referral -> {
                EventUtils.logEvent("menu_select_referral_page")
                launchReferralActivity()
            }

            // Login and register follow the tutorial's pattern. Their actions also call stopSync,
            // so playback ends even when no alert was shown.
            R.id.textview_login -> if (WelrevikService.isRun()) {
                showStopAudioAlert({
                    performLoginAction()
                })
            } else {
                performLoginAction()
            }

            R.id.textview_register -> if (WelrevikService.isRun()) {
                showStopAudioAlert({
                    performRegisterAction()
                })
            } else {
                performRegisterAction()
            }
        }
    }
    /**
     * License and group id come from remote config and the visitor email from prefs; the name is
     * sent empty. user_id is only filled when an auth token exists, otherwise the extra is put as
     * null.
     */
    fun startLiveChat(sessionId: String) {
        logEvent("support_chat_screen")
        val intent = Intent(activity, ChatWindowActivity::class.java).apply {
            putExtra("KEY_LICENCE_NUMBER", FirebaseCfg.getString("param_livechat_license"))
            putExtra("KEY_GROUP_ID", FirebaseCfg.getString("param_livechat_group_id"))
            putExtra("KEY_VISITOR_EMAIL", Prefs.getInstance().getString("email"))
            putExtra("KEY_VISITOR_NAME", "")
            putExtra("user_id", if (TokenUtils.hasAuthToken()) TokenUtils.getUserId() else null)
            putExtra("session_id", sessionId)
        }
        activity.startActivity(intent)
    }

    fun sendLogs() {
        // Runs the log upload task with an empty completion callback, so the caller neither waits
        // for nor sees its outcome.
        LogsAsyncTask(activity) { }.execute()
    }

    private fun performTutorialAction() {
        nextActivity(TutorialActivity::class.java, false)
    }
    private fun performLoginAction() {
        AudioSessionManager.getInstance().stopSync()
        val intent = Intent(activity, AuthenticationActivity::class.java)
        intent.putExtra("EXTRA_IS_SHOULD_OPEN_LOGIN", true)
        activity.startActivity(intent)
    }
    private fun performRegisterAction() {
        AudioSessionManager.getInstance().stopSync()
        val intent = Intent(activity, AuthenticationActivity::class.java)
        intent.putExtra("EXTRA_IS_SHOULD_OPEN_REGISTER", true)
        activity.startActivity(intent)
    }
    
    /**
     * Title and text come from remote config. The positive action first stops playback with reason
     * USER and only then runs onPositive, so the next screen starts with audio stopped.
     */
    private fun showStopAudioAlert(onPositive: () -> Unit, onNegative: () -> Unit = { }) {
        DialogUtil.createWarningDialog(activity,
            FirebaseCfg.getString("asset_stop_alert_title"),
            FirebaseCfg.getString("asset_stop_alert_text"),
            {
                AudioSessionManager.getInstance().stopSyncWithReason(WelrevikService.SyncStopReason.USER)
                onPositive()
            },
            {
                FirebaseCfg.getString("asset_generic_cancel_text")
            }
        ).show()
    }

    /**
     * The listener runs before the transaction. No back-stack entry is added, so back does not
     * return to the replaced fragment. commitAllowingStateLoss avoids an exception when the
     * activity's state is already saved.
     */
    private fun replaceFragment(fragment: Fragment) {
        replaceFragmentListener()
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, fragment)
            .commitAllowingStateLoss()
    }

    private fun onChannelSupport(cause: String, sessionId: String?) {
        if (cause == "SupportedChannels") {
            val fragment = SupportChannelFragment.newInstance(cause, sessionId)
            replaceFragment(fragment)
        }
        else {
        val fragment = SupportChannelFragment.newInstance(cause, sessionId)
        replaceFragment(fragment)
        }
    }

    private fun performLogOut() {
        // Logout runs only when the dialog invokes its callback; nothing is cleared if the dialog
        // is dismissed without it.
        DialogUtil.createThanksForFeedbackDialog(activity, { onUserLogOut() }).show()
    }

    /**
     * Clears in-memory repositories and the auth token before stopping audio with reason LOGOUT,
     * then wipes stored preferences and resets analytics identities.
     */
    private fun onUserLogOut() {
        // remove user channels data
        ChannelsRepository.clear()

        // remove user information
        UserRepository.clear()
        TokenUtils.logout()
        AudioSessionManager.getInstance().stopSyncWithReason(WelrevikService.SyncStopReason.LOGOUT)
        // This wipes the whole "Welrevik" preferences file and the default PowerPreference file.
        // Only "first_open" is written back, set to false, so onboarding is not shown again.
        val preferences = activity.getSharedPreferences("Welrevik", Context.MODE_PRIVATE)
        preferences.edit().clear().apply()
        Prefs.getInstance().putBoolean("first_open", false)
        PowerPreference.getDefaultFile().clear()
        logEvent("logout_click")

        // Crash reports and events are reassigned to user id "0" rather than left with the
        // signed-out user's id.
        FirebaseCrashlytics.getInstance().setUserId("0")
        FirebaseEventManager.getsInstance().setUserId("0")

        // The email property is overwritten with a single space and user_id with "0", replacing
        // the signed-out user's values.
        EventUtils.setUserProperty("email", " ")
        EventUtils.setUserProperty("user_id", "0")

        // The messaging socket, the analytics identities and the visit SDK's user are dropped too.
        MessageManager.getInstance().stop()
        CleverTapAPI.getDefaultInstance(activity.applicationContext)?.apply {
            removeValueForKey("Identity")
            removeValueForKey("expat")
        }
        AppsFlyerLib.getInstance().setCustomerUserId("")
        PilgrimManager.instance.removePilgrimUserInfo()

        // Ends with authentication in a new, cleared task and finishes this activity, so back
        // cannot reach signed-in screens.
        nextActivity(AuthenticationActivity::class.java, true)
    }

    /**
     * These three hooks are open so a subclass can change how the settings, language and referral
     * screens open. The settings and referral defaults keep this activity on the back stack.
     */
    protected open fun openSettingActivity() {
        nextActivity(SettingsActivity::class.java, false)
    }

    protected open fun openLanguageActivity() {
        openLanguageActivityWithResult()
    }

    protected open fun launchReferralActivity() {
        nextActivity(ReferralActivity::class.java, false)
    }

    /**
     * NO_ANIMATION and the "CalledFromSync" extra are always set. For example,
     * nextActivity(TipsActivity, false) uses only NO_ANIMATION and keeps this activity. With
     * isNeedFinish true, NEW_TASK and CLEAR_TASK are added and this activity finishes right after
     * the start call.
     */
    protected fun nextActivity(nextActivity: Class<*>, isNeedFinish: Boolean) {
        val intent = Intent(activity, nextActivity)

        var flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
        if (isNeedFinish) {
            // start a fresh task so the current screens are dropped
            flags = flags or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        intent.setFlags(flags)
        intent.putExtra("CalledFromSync", true)
        activity.startActivity(intent)
        if (isNeedFinish) {
            activity.finish()
        }
    }


    private fun openLanguageActivityWithResult() {
        val intent = Intent(activity, LanguageActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        // If the handler was built at or after STARTED the launcher is null, so this call does
        // nothing and the language screen does not open.
        activityResultLauncher?.launch(intent);
    }

    /**
     * Playing params are read once, when the dialog opens, so the session id is the one current at
     * that moment, not at submit time.
     */
    fun onFeedback() {
        val playingParams = AudioSessionManager.getInstance().getPlayingParams()
        DialogUtil.createFeedbackDialog(
            activity,
            { inputText ->
                if (inputText.isEmpty()) {
                    // Empty input returns before any logging or network call, so nothing is sent.
                    return@createFeedbackDialog
                }
                val feedback = FeedbackUtils.makeFeedbackString("User message: " + "   " + inputText)
                Log.i("sample-feedback               ", feedback)
                logEvent("feedback_click") {
                    putString("type", "yes")
                }
                val api = ServerAccess.getInstance().api
                // Success and failure both end in the same thanks dialog, so the user sees no
                // difference when sending fails.
                val callback: Callback<WelrevikResult> = object : Callback<WelrevikResult>() {
                    override fun failure(callError: CallError) {
                        DialogUtil.createThanksForFeedbackDialog(activity).show()
                    }

                    override fun success(result: WelrevikResult?, response: Response<WelrevikResult>?) {
                        DialogUtil.createThanksForFeedbackDialog(activity).show()
                    }
                }
                // The session id is attached only when it is non-null and non-empty; otherwise the
                // request carries the text alone.
                if (playingParams.sessionId != null && playingParams.sessionId.isNotEmpty()) {
                    api.feedback(FeedbackRequest.Builder().setSessionId(playingParams.sessionId).setText(feedback)
                        .build())
                        .enqueue(callback)
                } else {
                    api.feedback(FeedbackRequest.Builder().setText(feedback).build())
                        .enqueue(callback)
                }
            },
            {
                // The dialog's second action only logs the "no" variant of the feedback event.
                logEvent("feedback_click") {
                    putString("type", "no")
                }
            }
        ).show()
    }

}
