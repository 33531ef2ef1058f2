/*
 * Keeps one process-wide link to WelrevikService: init binds the service, the connection callbacks
 * store or clear its binder, and the playback methods read or drive the service through that
 * binder, falling back to defaults while it is absent. Mute and unmute change the shared playing
 * params, call the service, then notify registered observers. syncAudioChannel asks SyncRepository
 * for a channel and starts the service with the answer, while stopping reports the session's
 * latency back through patchSync.
 */
package com.quanovia.quanovia.managers

import android.app.AlertDialog
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.location.Location
import android.os.IBinder

import com.quanovia.quanovia.App
import com.quanovia.quanovia.R
import com.quanovia.quanovia.data.model.LegacyResult
import com.quanovia.quanovia.data.model.api.CallError
import com.quanovia.quanovia.data.model.api.Callback
import com.quanovia.quanovia.data.network.SyncRepository
import com.quanovia.quanovia.helpers.ActivityLifecycleCallbacks
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.scaffold.BaseFragmentActivity
import com.quanovia.quanovia.streaming.PlayingParams
import com.quanovia.quanovia.streaming.WelrevikService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import retrofit2.Response

/**
 * Process-wide singleton that binds to WelrevikService and relays mute, stop and sync changes to
 * observers.
 */
class AudioSessionManager private constructor() {

    /**
     * Set only in onServiceConnected and cleared on disconnect; while null, binder calls are
     * skipped and reads return empty defaults.
     */
    private var welrevikServiceBinder: WelrevikService.WelrevikServiceBinder?     = null
    /**
     * A plain list, so the same observer can be added twice and then gets each event twice;
     * unregistering removes one occurrence.
     */
    private val audioSessionObservers: MutableList<AudioSessionObserver>    = mutableListOf()
    private val audioSessionScope                                           = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val activityLifecycleCallbacks                                  = ActivityLifecycleCallbacks.instance

    private val welrevikServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Log.d(
                "welrevik-session-audio          ",
                "WelrevikServiceConnection.onServiceConnected() ${name.className}"
            )
            // Only a WelrevikServiceBinder is stored; any other binder leaves the field as it was.
            if (service is WelrevikService.WelrevikServiceBinder) {
                welrevikServiceBinder = service
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Log.d(
                "welrevik-session-audio          ",
                "WelrevikServiceConnection.onServiceDisconnected()"
            )
            welrevikServiceBinder = null
        }
    }

    fun getSessionId(): String {
        // Empty string while no service is bound.
        return welrevikServiceBinder?.getPlayingParams()?.sessionId ?: ""
    }

    fun getPlayingParams(): PlayingParams {
        // Without a bound service this builds a new PlayingParams on each call, so writes to it,
        // as in setChannelName or the mute flag, are not kept.
        return welrevikServiceBinder?.getPlayingParams() ?: PlayingParams("")
    }

    fun handleShortSession() {
        welrevikServiceBinder?.showShortSessionNotification()
    }

    fun stopSync() {
        stopSyncWithReason(WelrevikService.SyncStopReason.OTHER)
    }

    fun stopSyncWithReason(reason: WelrevikService.SyncStopReason) {
        // Nothing is stopped or reported when no service is bound.
        val binder = welrevikServiceBinder?: return

        binder.stop()
        // Example: latency 1.2345 s becomes 1234 ms here and patchSync sends 1.234 s, so digits
        // below a millisecond are dropped; only the USER reason marks the stop as made by the
        // user.
        val playingParams = binder.getPlayingParams()
        // The session's latency is in seconds; patchSync takes milliseconds and sends seconds.
        patchSync(playingParams.sessionId, (playingParams.latency * 1000).toInt(), reason == WelrevikService.SyncStopReason.USER)
    }

    fun unmuteSync() {
        // Returning early when already unmuted means observers get UnMuteEvent only on a real
        // change.
        if (!isMuted()) return

        getPlayingParams().isMuted = false
        welrevikServiceBinder?.unmute()

        notifyObservers(AudioSessionEvent.UnMuteEvent)
    }

    fun muteSync() {
        // Returning early when already muted means observers get MuteEvent only on a real change.
        if (isMuted()) return

        getPlayingParams().isMuted = true
        welrevikServiceBinder?.apply {
            // The channel name stored in the params is handed to the service before it mutes.
            setChannelName(getPlayingParams().channel)
            mute()
        }

        notifyObservers(AudioSessionEvent.MuteEvent)
    }

    fun setChannelName(name: String) {
        getPlayingParams().channel = name
    }

    fun isMuted() = getPlayingParams().isMuted

    /**
     * Whether the mute toggle may unmute: only while a session plays.
     */
    fun isUnMuteEnabled() = isPlaying()


    private fun patchSync(sessionId: String, latencyMillis: Int, isUserStop: Boolean = false) {
        val patchBody = SyncRepository.SyncPatchBody()
        patchBody.latencyMillis = latencyMillis / 1000.0
        patchBody.isUserStop = isUserStop

        SyncRepository.getInstance().patchSync(sessionId, patchBody)
    }

    private fun initialize(application: Application) {
        // Binding is asynchronous, so the binder stays null until onServiceConnected runs;
        // BIND_AUTO_CREATE creates the service if it is not running.
        Intent(application, WelrevikService::class.java).also { intent ->
            application.bindService(intent, welrevikServiceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    fun syncStarted(params: PlayingParams) {
        notifyObservers(AudioSessionEvent.StartEvent(params))
    }

    fun syncStopped(params: PlayingParams) {
        notifyObservers(AudioSessionEvent.StopEvent(params))
    }

    /**
     * False while no service is bound.
     */
    fun isPlaying() = welrevikServiceBinder?.getPlayingParams()?.isPlaying == true

    fun registerAudioSessionObserver(audioSessionObserver: AudioSessionObserver) {
        audioSessionObservers.add(audioSessionObserver)
    }

    fun unregisterAudioSessionObserver(audioSessionObserver: AudioSessionObserver) {
        audioSessionObservers.remove(audioSessionObserver)
    }

    fun isAudioSessionObserverAlreadyRegistered(audioSessionObserver: AudioSessionObserver): Boolean {
        // Matches by equals, letting callers avoid the duplicate entries that registering again
        // would add.
        return audioSessionObservers.find { it == audioSessionObserver } != null
    }

    fun showMessage(title: String, text: String) {
        // The dialog only appears over the last started activity when it is a
        // BaseFragmentActivity; otherwise the message is dropped.
        val activity = activityLifecycleCallbacks.lastStartedActivity
        if (activity !is BaseFragmentActivity) return

        showMessageOnActivity(activity, title, text)
    }

    private fun showMessageOnActivity(activity: BaseFragmentActivity, title: String, message: String) {
        // A finishing activity gets no dialog.
        if (activity.isFinishing) return

        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.dialog_button_ok, null)
            .create()
            .show()
    }

    fun onAdjustSync(delayMillis: Int) {
        welrevikServiceBinder?.adjustSync(delayMillis)
    }

    private fun notifyObservers(audioSessionEvent: AudioSessionEvent) {
        // Observers run in list order on the caller's thread; registering or unregistering from
        // inside a callback changes the list during this loop and can throw
        // ConcurrentModificationException.
        for (observer in audioSessionObservers) {
            observer.onAudioSessionEvent(audioSessionEvent)
        }
    }

    /**
     * Syncs into the channel, from where the user is when a location is given (the expat channel
     * list gives none), and starts the audio service with the answer; the callback gets Loading,
     * then the playing params or the error.
     */
    fun syncAudioChannel(channelId: String, location: Location? = null, callback: (LegacyResult<PlayingParams>) -> Unit) {
        // Loading reaches the caller synchronously, before the request is sent.
        callback(LegacyResult.Loading)
        val body = SyncRepository.SyncChannelBody()
        body.setChannelId(channelId)
        location?.let {
            body.setLatitude(it.latitude)
            body.setLongitude(it.longitude)
            body.setAccuracy(it.accuracy.toDouble())
            body.setAltitude(it.altitude)
        }
        SyncRepository.getInstance().syncIntoChannel(body, object : Callback<SyncRepository.SyncResponse>() {
            override fun success(result: SyncRepository.SyncResponse?, response: Response<SyncRepository.SyncResponse>?) {
                val channel = result?.selectedChannel
                val params = PlayingParams.Builder().setSessionId(result?.id).setChannel(channel).build()
                // A missing channel and params that fail isValid both end in Error, so the service
                // is never started without a channel.
                if (channel == null || !params.isValid) {
                    callback(LegacyResult.Error(IllegalStateException("Sync answer without a playable channel")))
                    return
                }
                // Latency comes from the chosen channel, in the seconds that stopSyncWithReason
                // expects.
                params.latency = channel.latency
                // A service that is already running gets the stop reason QT before the new start
                // request reaches it.
                if (WelrevikService.isRun) {
                    WelrevikService.syncStopReason = WelrevikService.SyncStopReason.QT
                }
                val app = App.getInstance()
                // The params reach the service as the PlayParams extra; Success is reported once
                // the start is requested, not once audio plays.
                app.startForegroundService(Intent(app, WelrevikService::class.java).putExtra("PlayParams", params))
                callback(LegacyResult.Success(params))
            }

            override fun failure(callError: CallError) {
                // The error keeps the call's message and has its throwable as the cause.
                callback(LegacyResult.Error(Exception(callError.message, callError.throwable)))
            }
        })
    }


    companion object {
        @Volatile
        private var mInstance: AudioSessionManager? = null

        @JvmStatic
        fun getInstance(): AudioSessionManager {
            // Double-checked locking: the volatile read avoids the lock once an instance exists,
            // and the second check inside synchronized stops two threads from each creating one.
            return mInstance ?: synchronized(this) {
                mInstance ?: AudioSessionManager().also { mInstance = it }
            }
        }

        @JvmStatic
        fun init(application: Application) {
            // Must run before any binder-based call can take effect; each call issues another
            // bindService with the same connection.
            AudioSessionManager.getInstance().initialize(application)
        }
    }
}
