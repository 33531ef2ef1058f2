/*
 * Handles taps on navigation drawer items for one hosting activity. Each item id becomes a
 * fragment swap in the container, a new activity, a dialog or a logout.
 * onNavigationDrawerItemSelected is the single entry point and hands off to helpers such as
 * replaceFragment, nextActivity, startLiveChat, OnFeedback and performLogOut, all of which act
 * through the shared activity reference. Analytics hits go to the shared tracker next to logEvent
 * calls. Logout runs only after the user confirms a dialog; it then clears local state, resets
 * user identifiers in several SDKs and restarts the login screen in a fresh task.
 */
package com.quanovia.quanovia.mainscreen

import android.app.AlertDialog
import android.app.FragmentTransaction
import android.content.Intent
import android.content.SharedPreferences
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.appsflyer.AppsFlyerLib
import com.clevertap.android.sdk.CleverTapAPI
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.reflect.TypeToken
import com.livechatinc.inappchat.ChatWindowActivity
import com.preference.PowerPreference
import com.quanovia.quanovia.App
import com.quanovia.quanovia.R
import com.quanovia.quanovia.ServerAccess
import com.quanovia.quanovia.data.DataManager
import com.quanovia.quanovia.data.model.api.CallError
import com.quanovia.quanovia.data.model.api.Callback
import com.quanovia.quanovia.data.model.api.requests.FeedbackRequest
import com.quanovia.quanovia.data.model.api.responses.WelrevikResult
import com.quanovia.quanovia.data.network.WelrevikApi
import com.quanovia.quanovia.data.network.firebase.FirebaseEventManager
import com.quanovia.quanovia.data.network.model.MessageResponse
import com.quanovia.quanovia.data.prefs.Prefs
import com.quanovia.quanovia.helpers.logEvent
import com.quanovia.quanovia.logging.LogsAsyncTask
import com.quanovia.quanovia.loginfragments.LoginActivity
import com.quanovia.quanovia.managers.AudioSessionManager
import com.quanovia.quanovia.managers.PilgrimManager
import com.quanovia.quanovia.settingsscreen.SettingsActivity
import com.quanovia.quanovia.streaming.PlayingParams
import com.quanovia.quanovia.streaming.WelrevikService
import com.quanovia.quanovia.tips.TipsActivity
import com.quanovia.quanovia.tutorial.TutorialActivity
import com.quanovia.quanovia.ui.popup.promotiondialog.SharePromotionDialog
import com.quanovia.quanovia.utils.FeatureUtils
import com.quanovia.quanovia.utils.FirebaseCfg
import com.quanovia.quanovia.utils.JsonUtils
import com.quanovia.quanovia.utils.TokenUtils
import retrofit2.Response
import timber.log.Timber

/**
 * Open so subclasses can override openSettingActivity. Every action relies on the activity passed
 * in, which the handler holds for its whole lifetime.
 */
open class NavigationDrawerHandler(
    var activity: BaseFragmentActivity
) : NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Read once from the App singleton when the handler is constructed, then shared by every
     * branch that sends a hit.
     */
    val tracker: Tracker = App.getInstance().tracker
    /**
     * Defaults to a no-op. The owner can assign it to react just before replaceFragment swaps the
     * container's content.
     */
    var replaceFragmentListener: () -> Unit = {}

    private fun replaceFragment(fragment: Fragment) {
        replaceFragmentListener.invoke()
        // Nothing is added to the back stack, so Back does not return to the previous content.
        // commitAllowingStateLoss lets the commit go through even after the activity's state has
        // been saved.
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss()
    }

    override fun onNavigationDrawerItemSelected(viewId: Int) {
        // Runs for every selection, including ids that match no branch below.
        logEvent("menu")
        when (viewId) {
            R.id.et_profile -> openSettingActivity()

            R.id.et_promotion -> {
                // A missing or empty stored value makes this item do nothing.
                val promotion = Prefs.getInstance().getString("share_promotion_menu", "")
                if (!TextUtils.isEmpty(promotion)) {
                    // The image key and learn-more URL passed to the dialog come from the data
                    // part of the parsed message.
                    val mappedMessage = JsonUtils.jsonToObject<MessageResponse>(promotion, object : TypeToken<MessageResponse>() {}.type)
                    SharePromotionDialog(activity).apply {
                        setImageKey(mappedMessage.data.imageFbKey)
                        setLearnMoreUrl(mappedMessage.data.learnMoreUrl)
                    }
                }
            }

            R.id.et_faq -> {
                val fragment = HtmDocumentFragment.createInstance("http://www.audiosync.example/faq")
                replaceFragment(fragment)
            }

            R.id.et_feedback -> {
                // With live chat enabled, the chat screen opens and logs are uploaded. Otherwise
                // the in-app feedback dialog is shown.
                if (FeatureUtils.isLiveChatEnabled()) {
                    // With no playing params or no session, an empty string is passed as the
                    // session id.
                    val sessionId = AudioSessionManager.instance.playingParams?.sessionId ?: ""
                    startLiveChat(sessionId)
                    sendLogs()
                } else {
                    logEvent("feedback_dialog")
                    OnFeedback()
                }
            }

            R.id.et_channel -> onChannelSupport("SupportedChannels", AudioSessionManager.instance.playingParams.sessionId)

            R.id.textview_login -> {
                val intent = Intent(activity, LoginActivity::class.java)
                // Login and register both open LoginActivity; only the boolean extra tells it
                // which form to show.
                intent.putExtra("EXTRA_IS_SHOULD_OPEN_LOGIN", true)
                activity.startActivity(intent)
            }

            R.id.textview_register -> {
                val intent = Intent(activity, LoginActivity::class.java)
                intent.putExtra("EXTRA_IS_SHOULD_OPEN_REGISTER", true)
                activity.startActivity(intent)
            }

            R.id.et_logout -> {
                tracker.send(HitBuilders.EventBuilder("Settings", "Settings clicked - Logout").build())
                tracker.setScreenName("Logout")
                tracker.send(HitBuilders.ScreenViewBuilder().build())

                performLogOut()
            }

            R.id.et_terms_of_service -> {
                val fragment = HtmDocumentFragment.createInstance("http://www.audiosync.example/terms")
                replaceFragment(fragment)
            }

            R.id.et_privacy_policy -> {
                val fragment = HtmDocumentFragment.createInstance("http://www.audiosync.example/privacy")
                replaceFragment(fragment)
            }

            R.id.et_notification -> {
                // Unlike replaceFragment, this uses the activity's framework fragment manager,
                // skips replaceFragmentListener and adds the transaction to the back stack under
                // "notifications".
                val fragmentTransaction: FragmentTransaction = activity.fragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.container, NotificationsSettingsFragment.createInstance())
                fragmentTransaction.addToBackStack("notifications")
                fragmentTransaction.commitAllowingStateLoss()
            }

            R.id.et_share -> activity.onShareClick()

            R.id.et_tips -> nextActivity(TipsActivity::class.java, false)

            R.id.et_tutorial -> {
                // While the streaming service runs, the user must confirm first. Continue stops
                // sync with the USER reason before opening the tutorial; cancel leaves playback
                // running.
                if (WelrevikService.isRun) {
                    AlertDialog.Builder(activity)
                        .setMessage(FirebaseCfg.getString("asset_tutorial_will_stop_audio_text"))
                        .setPositiveButton(FirebaseCfg.getString("asset_dialog_button_continue_text")) { _, _ ->
                            AudioSessionManager.instance.stopSyncWithReason(WelrevikService.SyncStopReason.USER)
                            tracker.send(HitBuilders.EventBuilder("Settings", "Settings clicked - Tutorial").build())
                            nextActivity(TutorialActivity::class.java, false)
                        }
                        .setNegativeButton(FirebaseCfg.getString("asset_dialog_button_cancel_text"), null)
                        .show()
                } else {
                    tracker.send(HitBuilders.EventBuilder("Settings", "Settings clicked - Tutorial").build())
                    nextActivity(TutorialActivity::class.java, false)
                }
            }
        }

    }

    /**
     * Both branches open the same fragment with the given cause. Only the analytics labels differ:
     * "SupportedChannels" is tracked as the channels screen, and any other cause as the
     * wrong-channel screen.
     */
    fun onChannelSupport(cause: String, sessionId: String?) {
        if (cause == "SupportedChannels") {
            val fragment = SupportChannelFragment.newInstance(cause, sessionId)
            replaceFragment(fragment)
            tracker.setScreenName("Channels screen")
            tracker.send(HitBuilders.ScreenViewBuilder().build())
            tracker.send(HitBuilders.EventBuilder("Supported channels", "Channels screen").build())
        } else {
            val fragment = SupportChannelFragment.newInstance(cause, sessionId)
            replaceFragment(fragment)
            tracker.setScreenName("Wrong channel screen")
            tracker.send(HitBuilders.ScreenViewBuilder().build())
            tracker.send(HitBuilders.EventBuilder("Wrong channel", "Channels screen").build())
        }
        // Sent after either branch, so each call produces two screen-view hits.
        tracker.send(HitBuilders.ScreenViewBuilder().build())
    }

    /**
     * The licence and group id come from remote config, the email from Prefs and the user id from
     * TokenUtils. The visitor name is sent blank, and the session id is passed through as an
     * extra.
     */
    fun startLiveChat(sessionId: String) {
        logEvent("support_chat_screen")
        val groupId = FirebaseCfg.getString("param_livechat_group_id")
        val licence = FirebaseCfg.getString("param_livechat_license")
        val email = Prefs.getInstance().getString("email")
        val userId = TokenUtils.getUserId()
        val intent = Intent(activity, ChatWindowActivity::class.java).apply {
            putExtra("KEY_LICENCE_NUMBER", licence)
            putExtra("KEY_GROUP_ID", groupId)
            putExtra("KEY_VISITOR_EMAIL", email)
            putExtra("KEY_VISITOR_NAME", "")
            putExtra("user_id", userId)
            putExtra("session_id", sessionId)
        }
        activity.startActivity(intent)
    }

    /**
     * Only the positive button leads to onUserLogOut; cancel dismisses the dialog without side
     * effects.
     */
    fun performLogOut() {
        AlertDialog.Builder(activity)
            .setTitle(FirebaseCfg.getString("asset_logout_dialog_title_text"))
            .setMessage(FirebaseCfg.getString("asset_logout_confirmation_text"))
            .setPositiveButton(FirebaseCfg.getString("asset_dialog_button_logout_text")) { _, _ -> onUserLogOut() }
            .setNegativeButton(R.string.dialog_button_cancel, null)
            .show()
    }

    /**
     * Token logout and stopping sync with the LOGOUT reason come before local preferences are
     * cleared. The SDK identifier resets after nextActivity still run in this call, because
     * finish() does not interrupt the current method.
     */
    protected fun onUserLogOut() {
        TokenUtils.logout()
        AudioSessionManager.instance.stopSyncWithReason(WelrevikService.SyncStopReason.LOGOUT)
        val shares: SharedPreferences = activity.getSharedPreferences("Welrevik", 0)
        // commit() writes synchronously, so the cleared "Welrevik" preferences are on disk before
        // the login screen starts and reads them.
        shares.edit().clear().commit()
        Prefs.getInstance().putBoolean("first_open", false)
        // Clears the default PowerPreference file as well, after first_open has been written.
        PowerPreference.getDefaultFile().clear()
        nextActivity(LoginActivity::class.java, true)
        DataManager.getInstance().messageManager.stop()
        logEvent("logout_click")
        val clevertapDefaultInstance = CleverTapAPI.getDefaultInstance(activity.applicationContext)
        clevertapDefaultInstance!!.removeValueForKey("Identity")
        clevertapDefaultInstance.removeValueForKey("expat")
        // User ids in crash reporting and event tracking are reset to empty strings. The analytics
        // "expat" property is removed by setting it to null.
        FirebaseCrashlytics.getInstance().setUserId("")
        FirebaseEventManager.getsInstance().setUserId("")
        FirebaseAnalytics.getInstance(activity.applicationContext)
            .setUserProperty("expat", null)
        AppsFlyerLib.getInstance().setCustomerUserId("")
        PilgrimManager.instance.removePilgrimUserInfo()
    }

    protected open fun openSettingActivity() {
        nextActivity(SettingsActivity::class.java, false)
    }

    /**
     * Every launch gets FLAG_ACTIVITY_NO_ANIMATION and the "CalledFromSync" extra. With z true,
     * for example nextActivity(LoginActivity::class.java, true), the flags become NO_ANIMATION |
     * NEW_TASK | CLEAR_TASK and this activity is finished, so Back cannot return to it.
     */
    protected fun nextActivity(nextActivity: Class<*>, z: Boolean) {
        val intent = Intent(activity, nextActivity)
        var flags = 0
        flags = flags or Intent.FLAG_ACTIVITY_NO_ANIMATION
        if (z) {
            // start a fresh task, dropping the current back stack
            flags = flags or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // The flags are ORed into whatever the intent already carries; a freshly built Intent
        // carries none.
        intent.flags = intent.flags or flags
        intent.putExtra("CalledFromSync", true)
        activity.startActivity(intent)
        if (z) {
            activity.finish()
        }
    }

    fun sendLogs() {
        // Passes an empty completion block, so nothing here reacts when the upload finishes.
        LogsAsyncTask(activity) { }.execute()
    }

    fun OnFeedback() {
        // Captured when the dialog is built, not when Send is pressed. The session check further
        // down uses this snapshot.
        val playingParams: PlayingParams = AudioSessionManager.instance.playingParams
        val editText = EditText(activity)
        editText.setSingleLine(false)
        editText.setHint(FirebaseCfg.getString("asset_feedback_placeholder_text"))
        // Only gaining focus sends a hit; losing focus is ignored.
        editText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                tracker.send(HitBuilders.EventBuilder("Feedback", "Feedback text input clicked").build())
            }
        }
        val dialog = AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert).setMessage(FirebaseCfg.getString("asset_feedback_title"))
            .setView(editText)
            .setPositiveButton(FirebaseCfg.getString("asset_feedback_send_text")) { _, _ ->
                logEvent("feedback_click") { putString("type", "yes") }
                tracker.send(HitBuilders.EventBuilder("Feedback", "Feedback send clicked").build())
                // Read when Send is pressed. Empty text is still sent.
                val feedbackText = editText.text.toString()
                val api: WelrevikApi = ServerAccess.getInstance().api
                // A failure is only logged through Timber. A success shows a thank-you dialog on
                // the same activity.
                val callback: Callback<WelrevikResult> = object : Callback<WelrevikResult>() {
                    override fun failure(error: CallError) {
                        Timber.e("Sending feedback failed! ${error.message}")
                    }

                    override fun success(result: WelrevikResult, response: Response<WelrevikResult>) {
                        AlertDialog.Builder(activity).setTitle(FirebaseCfg.getString("asset_feedback_thank_you_text"))
                            .setPositiveButton(FirebaseCfg.getString("asset_feedback_send_text"), null).show()
                    }
                }
                // Logs are uploaded on every send, before the request is enqueued and whatever its
                // outcome.
                sendLogs()
                // The session id is attached only when it is non-null and non-empty. Otherwise the
                // request carries the text alone.
                if (playingParams.sessionId != null && playingParams.sessionId.isNotEmpty()) {
                    api.feedback(
                        FeedbackRequest.Builder().setSessionId(playingParams.sessionId).setText(feedbackText).build()
                    ).enqueue(callback)
                } else {
                    api.feedback(
                        FeedbackRequest.Builder().setText(feedbackText).build()
                    ).enqueue(callback)
                }
            }.setNegativeButton(FirebaseCfg.getString("asset_feedback_no_thanks_text")) { _, _ ->
                logEvent("feedback_click") { putString("type", "no") }
                tracker.send(HitBuilders.EventBuilder("Feedback", "Feedback cancel clicked").build())
            }.create()
        // Set on the created dialog's window before show() so the keyboard opens with the dialog.
        // If the window is null, this step is skipped.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        dialog.show()
    }
}
