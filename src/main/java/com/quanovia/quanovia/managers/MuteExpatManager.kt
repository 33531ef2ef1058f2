/*
 * Coordinates a pending stop event that ends in muting or stopping the audio session.
 * showStopExpatEvent sets a shared pendingEvent flag on the main thread. In the foreground it
 * shows a countdown dialog through a delegate bound to a BaseFragmentActivity; in the background
 * it posts a notification and, after a remote-config timeout, mutes and plays a sound clip.
 * Delegates report back through dialogCountDownFinished (mute), userCanceledCountdownDialog (stop)
 * and destroyedDelegate. An audio StopEvent or userBecomePremiumX clears the flag, and resuming
 * any activity drops the notification and its pending mute.
 */
package com.quanovia.quanovia.managers

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.quanovia.quanovia.App
import com.quanovia.quanovia.R
import com.quanovia.quanovia.helpers.ActivityLifecycleCallbacks
import com.quanovia.quanovia.scaffold.BaseFragmentActivity
import com.quanovia.quanovia.streaming.WelrevikService
import com.quanovia.quanovia.utils.FirebaseCfg
import com.quanovia.quanovia.data.network.model.MessageResponse
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class MuteExpatManager private constructor() : ActivityLifecycleCallbacks.Callback {


    /**
     * Main-looper handler, so showStopExpatEvent does its work on the main thread whichever thread
     * calls it.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    private val activityLifecycleCallbacks = ActivityLifecycleCallbacks.instance

    /**
     * True from showStopExpatEvent until an audio StopEvent or userBecomePremiumX clears it.
     */
    private val pendingEvent = AtomicBoolean(false)

    /**
     * One delegate per activity that showed a dialog; entries leave through destroyedDelegate or
     * are all dropped in userBecomePremiumX.
     */
    private val expatCountDownDelegates = mutableListOf<MuteExpatCountDownDelegate>()

    private val audioSessionManager = AudioSessionManager.getInstance()

    /**
     * Main dispatcher, so the delayed mute and the MediaPlayer start run on the main thread.
     */
    private val managerScope = CoroutineScope(
            SupervisorJob() + Dispatchers.Main
    )

    /**
     * Kept so cancelMuteNotification can abort a background timeout before it mutes.
     */
    private var backgroundMessageJob: Job? = null


    private val audioSessionObserver: AudioSessionObserver = object : AudioSessionObserver {
        override fun onAudioSessionEvent(event: AudioSessionEvent) {
            // Once audio has stopped there is nothing left to mute, so the pending event,
            // notification and timer are all dropped.
            if (event is AudioSessionEvent.StopEvent) {
                pendingEvent.set(false)
                cancelMuteNotification()
            }
        }

    }

    /**
     * Runs once, because the private constructor is only called from the instance getter.
     */
    init {
        activityLifecycleCallbacks.addCallback(this)
        audioSessionManager.registerAudioSessionObserver(audioSessionObserver)
    }

    private fun getMuteExpatTimeOut(): Long {
        // The remote value is in seconds and delay needs milliseconds, e.g. 30 becomes 30000.
        return FirebaseCfg.getLong("parameter_stop_premium_x_timeout") * 1000
    }

    private val isAppInForeground: Boolean
        get() {
            // STARTED or RESUMED both count, so an app with a visible but paused activity is
            // treated as foreground.
            return ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED).also {
                Timber.d("show_stop_expat: isAppInForeground()=$it")
            }
        }


    /*
     *  this is the callback of ActivityLifecycleCallbacks.Callback
     */

    override fun onNewActivityResumed(activity: Activity) {

        // Coming back with the event still pending shows the countdown in the resumed activity;
        // other activity types only clear the notification.
        if (pendingEvent.get() && activity is BaseFragmentActivity) {
            showCountDownExpat(activity)
        }

        // Runs on every resume, so returning to the app removes the notification and cancels its
        // delayed mute.
        cancelMuteNotification()
    }

    private val isAnyCountDownDialogOnTheScreen: Boolean
        get() {
            expatCountDownDelegates.forEach {
                if (it.isExpatCountDownDialogOnTheScreen()) {
                    return true
                }
            }
            return false
        }

    private fun showCountDownExpat(activity: BaseFragmentActivity) {

        Timber.d("show_stop_expat: showCountDownExpat()")


        // Keeps dialogs from stacking when several activities resume while the event is pending.
        if (isAnyCountDownDialogOnTheScreen) {
            Timber.d("show_stop_expat: one dialog already on the screen")
            return
        }

        // A weak reference keeps the delegate from holding a finished activity alive.
        val weakReference = WeakReference<BaseFragmentActivity>(activity)

        val muteExpatCountDownDelegate: MuteExpatCountDownDelegate = MuteExpatCountDownDelegateImpl(weakReference, this)

        // Added before showing, so later checks of isAnyCountDownDialogOnTheScreen see this
        // dialog.
        expatCountDownDelegates.add(muteExpatCountDownDelegate)

        if (!muteExpatCountDownDelegate.isExpatCountDownDialogOnTheScreen()) {

            if (pendingEvent.get()) {
                muteExpatCountDownDelegate.showCountDownExpat()
            }
        }
    }

    override fun onAppGoesToBackground() {

        Timber.d("show_stop_expat: onAppGoesToBackground()")

        if (pendingEvent.get()) {
            showNotificationWithTimeOutThenMute()
        }
    }

    fun userBecomePremiumX() {

        Timber.d("show_stop_expat: userBecomePremiumX()")
        // Unmutes first, then closes every dialog; clearing the flag last stops later resumes from
        // showing the countdown again.
        unMuteSync()

        expatCountDownDelegates.forEach {
            it.closeCountdownExpat()
        }
        expatCountDownDelegates.removeAll { true }

        pendingEvent.set(false)
    }

    private fun muteSync() {

        Timber.d("show_stop_expat: muteSync()")
        audioSessionManager.muteSync()

    }

    private fun unMuteSync() {
        Timber.d("show_stop_expat: unMuteSync()")
        audioSessionManager.unmuteSync()
    }

    private fun stopSync() {

        Timber.d("show_stop_expat: stopSync()")
        // Unlike dialogCountDownFinished, cancelling the dialog stops the session, with MUTE as
        // the reason.
        audioSessionManager.stopSyncWithReason(WelrevikService.SyncStopReason.MUTE)
    }

    fun showStopExpatEvent() {

        handler.post {

            pendingEvent.set(true)

            if (isAppInForeground) {
                // If there is no started activity, or it is not a BaseFragmentActivity, nothing
                // shows now, but the flag stays set and the next resumed BaseFragmentActivity
                // shows the dialog.
                activityLifecycleCallbacks.lastStartedActivity?.let {
                    if (it is BaseFragmentActivity) {
                        showCountDownExpat(it)
                    }
                }
            } else {
                showNotificationWithTimeOutThenMute()
            }
        }
    }

    private fun showNotificationWithTimeOutThenMute() {
        // A separate Job per run; cancelling it during the delay skips both the mute and the
        // sound.
        backgroundMessageJob = Job()
        managerScope.launch(backgroundMessageJob!!) {
            showExpatMuteNotification()
            delay(getMuteExpatTimeOut())
            audioSessionManager.muteSync()
            runToContinueListeningMp3Audio()
        }
    }

    private fun runToContinueListeningMp3Audio() {
        Timber.d("show_stop_expat: runToContinueListeningMp3Audio()")

        val mediaPlayer = MediaPlayer.create(
                App.getInstance(),
                R.raw.to_continue_listening_expat
        )

        // Releases the player once the clip ends, since nothing else holds a reference to it.
        mediaPlayer.setOnCompletionListener { obj: MediaPlayer -> obj.release() }
        mediaPlayer.start() // no need to call prepare(); create() does that for you
    }


    private fun showExpatMuteNotification() {
        NotificationsManager.instance.showExpatMuteNotification()
    }

    private fun clearExpatMuteNotification() {
        NotificationsManager.instance.clearExpatMuteNotification()
    }

    private fun cancelMuteNotification() {
        clearExpatMuteNotification()
        // The notification is cleared even when no timer was ever started.
        backgroundMessageJob?.run {
            if (isActive)
                cancel()
        }
    }

    fun dialogCountDownFinished() {

        Timber.d("show_stop_expat: dialogCountDownFinished()")
        muteSync()
    }

    fun userCanceledCountdownDialog() {

        Timber.d("show_stop_expat: userCanceledCountdownDialog()")
        stopSync()
    }

    /**
     * Called by a delegate when its activity goes away, so the list holds no stale dialogs.
     */
    fun destroyedDelegate(muteExpatCountDownDelegate: MuteExpatCountDownDelegate) {
        expatCountDownDelegates.remove(muteExpatCountDownDelegate)
    }

    /**
     * Lets broadcasts trigger the stop event or post an explain message on the default EventBus.
     */
    fun registerBroadcastForTesting() {
        val filter = IntentFilter()
        filter.addAction("show_stop_expat")
        filter.addAction("show_expat_explain")

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {

                Timber.d("show_stop_expat: BroadcastReceiver.onReceive")
                when (intent.action) {
                    "show_stop_expat" -> {
                        instance.showStopExpatEvent()
                    }
                    "show_expat_explain" -> {
                        val message = MessageResponse()
                        message.type = "show_explain_expat"
                        EventBus.getDefault().post(message)
                    }
                }
            }
        }

        // From Android 13 the export flag can be passed; RECEIVER_NOT_EXPORTED keeps other apps
        // from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            App.getInstance().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            App.getInstance().registerReceiver(receiver, filter)
        }
    }

    companion object {
        @Volatile
        private var mInstance: MuteExpatManager? = null

        @JvmStatic
        val instance: MuteExpatManager
            get() {
                // Double-checked locking: the volatile field is read once on the fast path and
                // read again under the lock, so only one instance is built.
                var mInstance = mInstance
                if (mInstance == null) {
                    synchronized(this) {
                        mInstance = MuteExpatManager.mInstance
                        if (mInstance == null) {
                            mInstance = MuteExpatManager()
                            MuteExpatManager.mInstance = mInstance
                        }
                    }
                }
                return mInstance!!
            }
    }


}
