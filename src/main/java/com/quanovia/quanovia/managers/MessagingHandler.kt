/*
 * Routes incoming socket messages, delivered as MessageResponse events on the default EventBus, to
 * dialogs shown on whichever activity is current. A single lazily created instance has to be
 * started with run() to subscribe and stopped with stop() to unsubscribe, and events posted while
 * it is unsubscribed are not handled here. Each message type picks its own dialog. The two explain
 * messages are removed from MessageManager after they are shown, and choosing an alternative
 * channel syncs the audio session before opening the home screen.
 */
package com.quanovia.quanovia.managers

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.quanovia.quanovia.billing.PremiumActivity
import com.quanovia.quanovia.billing.PremiumXActivity
import com.quanovia.quanovia.data.network.MessageManager
import com.quanovia.quanovia.data.model.LegacyResult as Result
import com.quanovia.quanovia.data.network.model.AudioChannel
import com.quanovia.quanovia.data.network.model.MessageResponse
import com.quanovia.quanovia.helpers.logEvent
import com.quanovia.quanovia.logging.WelrevikNonFatalException
import com.quanovia.quanovia.mainscreen.ExpatHomeActivity
import com.quanovia.quanovia.mainscreen.HomeActivity
import com.quanovia.quanovia.scaffold.NavigationDrawerHandler
import com.quanovia.quanovia.mainscreen.RateUsDialog
import com.quanovia.quanovia.ui.dialog.AlternativeChannelsListFragment
import com.quanovia.quanovia.ui.dialog.ChannelsObject
import com.quanovia.quanovia.ui.dialog.OnChannelSelectedListener
import com.quanovia.quanovia.ui.popup.ads.ExplainAdsDialog
import com.quanovia.quanovia.ui.popup.audiofeedback.AudioFeedbackRatingDialog
import com.quanovia.quanovia.ui.popup.expat.ExpatExplainDialog
import com.quanovia.quanovia.ui.popup.imagedialog.ImageDialog
import com.quanovia.quanovia.ui.popup.promotiondialog.SharePromotionDialog
import com.quanovia.quanovia.utils.DialogUtils
import com.quanovia.quanovia.utils.TokenUtils
import com.quanovia.quanovia.utils.detection.SyncProgressDialog
import com.quanovia.quanovia.utils.location.LocationProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber
import android.content.Intent
import android.location.Location

/**
 * Receives socket messages through EventBus and shows the matching dialog
 * on the current activity.
 */
class MessagingHandler private constructor() {

    /**
     * Calling this again while already subscribed does nothing, because registerEventBus checks
     * isRegistered first.
     */
    fun run() {
        registerEventBus()
    }

    /**
     * Pairs with run(); calling it when not subscribed does nothing.
     */
    fun stop() {
        unregisterEventBus()
    }

    private fun registerEventBus() {
        // The check is needed because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * MAIN delivery runs the handler on the Android main thread, so dialogs can be built here
     * whatever thread posted the message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSocketMessageEvent(event: MessageResponse) {
        Timber.i("run websocket message: ${event.type}")
        // The when has no else branch, so any unrecognised type is only logged above and otherwise
        // ignored.
        when (event.type) {
            "show_explain_ads" -> com.quanovia.quanovia.helpers.runOnCurrentActivity { activity ->
                ExplainAdsDialog(activity, object : ExplainAdsDialog.DialogListener {
                    override fun onSubscribeButtonClick() {
                        PremiumActivity.start(activity)
                    }

                    override fun onNotNowButtonClick() {
                    }
                }).show()

                try { // Remove it once shown
                    // A failure to remove the message is logged and swallowed, so it never affects
                    // the dialog that is already showing.
                    MessageManager.getInstance().removeMessage("show_explain_ads")
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }

            "show_explain_expat" -> com.quanovia.quanovia.helpers.runOnCurrentActivity { activity ->
                ExpatExplainDialog(activity, object : ExpatExplainDialog.DialogListener{
                    override fun onSubscribeButtonClick() {
                        PremiumXActivity.start(activity)
                    }

                    override fun onNotNowButtonClick() {
                    }
                }).show()

                try { // Remove it once shown
                    MessageManager.getInstance().removeMessage("show_explain_expat")
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }

            "image_popup" -> com.quanovia.quanovia.helpers.runOnCurrentActivity { activity ->
                event.data?.let {
                    // This block runs only when data is non-null. Otherwise the message is dropped
                    // silently, unlike share_promotion_popup, which logs an error.
                    val dialog = ImageDialog(activity)
                    dialog.setImageKey(it.imageFbKey)
                    dialog.setLearnMoreUrl(it.learnMoreUrl)
                    dialog.setAfCampaignName(it.afCampaignName)
                    // The buttons are read from the event itself, not from its data, so they can
                    // be set even when data carries only the image fields.
                    dialog.setButtons(event.buttons)
                    dialog.show()
                }
            }

            "audio_feedback" -> com.quanovia.quanovia.helpers.runOnCurrentActivity { activity ->
                AudioFeedbackRatingDialog(activity).apply {
                    // The session id is read when the message arrives, so the rating is tied to
                    // the audio session that is active at that moment.
                    setSessionId(AudioSessionManager.getInstance().getSessionId())
                    show()
                }
            }

            "rate_us" -> com.quanovia.quanovia.helpers.runOnCurrentActivity { activity ->
                RateUsDialog().startDialog(activity) { NavigationDrawerHandler(activity).onFeedback() }
            }

            "alternative_channels" -> {
                // Both null data and an empty or null channel list go to the else branch, which
                // records a non-fatal exception and shows nothing.
                if (event.data != null && !event.data!!.channels.isNullOrEmpty()) {
                    val dialog = AlternativeChannelsListFragment.newInstance(
                        ChannelsObject(event.data!!.channels as ArrayList<AudioChannel>)
                    ).apply {
                        onChannelSelectedListener = object : OnChannelSelectedListener {
                            override fun onChannelSelected(channel: AudioChannel) {
                                // A channel without an id ends the selection at once, with no
                                // sync, no navigation and no analytics event.
                                val id = channel.id ?: return
                                // A location is passed only while LocationProvider reports it as
                                // valid; otherwise the sync is requested with null.
                                val currentLocation: Location? = if (LocationProvider.isValid) {
                                    LocationProvider.location
                                } else {
                                    null
                                }
                                // The current activity is looked up again when the user picks a
                                // channel, not reused from when the list was shown.
                                com.quanovia.quanovia.helpers.runOnCurrentActivity { activity ->
                                    val syncProgressDialog = SyncProgressDialog(activity)
                                    AudioSessionManager.getInstance().syncAudioChannel(
                                        id,
                                        currentLocation
                                    ) {
                                        // The callback handles three states. Loading shows the
                                        // progress dialog, and Success or Error dismiss it, so the
                                        // dialog is open only between the first and the final
                                        // state.
                                        when (it) {
                                            is Result.Success -> {
                                                syncProgressDialog.dismiss()
                                                // The user type decides the destination: expat users
                                                // go to ExpatHomeActivity and everyone else goes to
                                                // HomeActivity.
                                                if (TokenUtils.isExpatUser) {
                                                    activity.startActivity(Intent(activity, ExpatHomeActivity::class.java))
                                                } else {
                                                    activity.startActivity(Intent(activity, HomeActivity::class.java))
                                                }
                                            }
                                            is Result.Error -> {
                                                // The server error dialog is shown before the
                                                // progress dialog is dismissed.
                                                DialogUtils.serverErrorDialog(activity)
                                                syncProgressDialog.dismiss()
                                            }
                                            is Result.Loading -> {
                                                syncProgressDialog.show()
                                            }
                                        }
                                    }
                                }
                                // This event is logged as soon as the sync has been requested,
                                // before its result is known, so it is recorded whether the sync
                                // succeeds or fails.
                                logEvent("channel_selected_from_table") {
                                    putString("channel", channel.id)
                                }
                            }
                        }
                    }
                    // The fragment is built outside the activity lookup and then shown with that
                    // activity's fragment manager and no tag.
                    com.quanovia.quanovia.helpers.runOnCurrentActivity { activity ->
                        dialog.show(activity.supportFragmentManager, null)
                    }
                } else {
                    // This is recorded as a non-fatal Crashlytics report, and the user sees
                    // nothing.
                    FirebaseCrashlytics.getInstance().recordException(
                        WelrevikNonFatalException("Alternative channels event has no data.")
                    )
                }
            }

            "share_promotion_popup" -> {
               // Unlike image_popup, no buttons are set here, and a missing data object is logged
               // as an error.
               com.quanovia.quanovia.helpers.runOnCurrentActivity { activity ->
                    if (event.data != null) {
                        val dialog = SharePromotionDialog(activity)
                        dialog.setImageKey(event.data!!.imageFbKey)
                        dialog.setLearnMoreUrl(event.data!!.learnMoreUrl)
                        dialog.setAfCampaignName(event.data!!.afCampaignName)
                        dialog.show()
                    } else {
                        Timber.e("data == null: $event")
                    }
                }
            }
        }
    }

    companion object {
        @Volatile
        private var mInstance: MessagingHandler? = null
            get() {
                // This is double-checked locking: the unsynchronized check avoids locking after
                // creation, and the second check inside the lock stops two threads from each
                // creating an instance.
                if (field == null) {
                    synchronized(this) {
                        if (field == null) {
                            field = MessagingHandler()
                        }
                    }
                }
                return field
            }
        /**
         * The getter always assigns the field before returning it, so the non-null assertion here
         * cannot fail.
         */
        @JvmStatic
        fun getInstance(): MessagingHandler = mInstance!!
    }

}
