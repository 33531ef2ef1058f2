package com.quanovia.quanovia.streaming;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.data.network.ChannelGuideRepository;
import com.quanovia.quanovia.logging.Log;
import com.quanovia.quanovia.managers.AudioSessionManager;
import com.quanovia.quanovia.utils.CurrentTime;
import com.quanovia.quanovia.utils.FirebaseCfg;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

/**
 * The foreground audio service of a listening session. It is started with the session's
 * PlayingParams (extra "PlayParams") and bound by AudioSessionManager, which drives it through
 * WelrevikServiceBinder. Its notification offers stop and mute/unmute; a tap there is handed on
 * to the screens as the local broadcasts "streaming.WelrevikService.stop", ".mute" and ".unmute".
 * While a session runs, AudioRepository fetches the channel's audio packets from the CDN and
 * AudioPlayer plays them, MinutesReporter sends the session's minute heartbeats, and the channel's
 * TV guide is fetched for the player screen.
 */
public class WelrevikService extends Service {
    public static final String EXTRA_PLAY_PARAMS = "PlayParams";
    public static final String ACTION_STOP = "streaming.WelrevikService.stop";
    public static final String ACTION_MUTE = "streaming.WelrevikService.mute";
    public static final String ACTION_UNMUTE = "streaming.WelrevikService.unmute";
    private static final String CHANNEL_ID = "welrevik_session";
    private static final int NOTIFICATION_ID = 1001;

    /** Why the running session was last stopped; callers set it before they start a new one. */
    public enum SyncStopReason {USER, OTHER, LOGOUT, QT, GEO, MUTE}

    /** True from a session's start until it stops. */
    public static boolean isRun = false;
    public static SyncStopReason syncStopReason = SyncStopReason.OTHER;

    private final WelrevikServiceBinder binder = new WelrevikServiceBinder();
    private PlayingParams playingParams = new PlayingParams("");
    private boolean shortSessionNotice = false;
    private AudioRepository audioRepository;
    private final AudioPlayer audioPlayer = new AudioPlayer();
    private CoroutineScope minutesScope;

    public static boolean isRun() {
        return isRun;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (action != null) {
            // A tap on a notification button: the screens decide what it means.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
            return START_NOT_STICKY;
        }
        PlayingParams params = intent == null ? null : intent.getParcelableExtra(EXTRA_PLAY_PARAMS);
        if (params == null || !params.isValid()) {
            Log.INSTANCE.e("welrevik-session-audio          ", "Service started without valid playing params");
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        if (isRun) {
            stopSession();
        }
        startSession(params);
        return START_NOT_STICKY;
    }

    private void startSession(PlayingParams params) {
        Log.INSTANCE.i("welrevik-session-audio          ", "Starting session " + params.sessionId + " on " + params.channel);
        playingParams = params;
        playingParams.isPlaying = true;
        shortSessionNotice = false;
        isRun = true;
        syncStopReason = SyncStopReason.OTHER;
        startForeground(NOTIFICATION_ID, buildNotification());
        startAudio();
        startMinutesReporter();
        ChannelGuideRepository.Companion.getInstance().getChannelGuideData(playingParams.channelId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("AudiConnection").putExtra("state", "connected"));
        AudioSessionManager.getInstance().syncStarted(playingParams);
    }

    private void stopSession() {
        if (!isRun) return;
        Log.INSTANCE.i("welrevik-session-audio          ", "Stopping session " + playingParams.sessionId + ", reason " + syncStopReason);
        isRun = false;
        playingParams.isPlaying = false;
        audioRepository.stopStreaming();
        audioPlayer.stop();
        if (minutesScope != null) {
            CoroutineScopeKt.cancel(minutesScope, null);
            minutesScope = null;
        }
        ChannelGuideRepository.Companion.getInstance().clearTvGuideList();
        stopForeground(STOP_FOREGROUND_REMOVE);
        AudioSessionManager.getInstance().syncStopped(playingParams);
    }

    /**
     * Plays the channel from the session's latency (plus any sync adjustment it carries): the
     * packet stamped now + delay is heard now. The player subscribes before the fetching starts.
     */
    private void startAudio() {
        if (audioRepository == null) {
            audioRepository = new AudioRepository(this);
        }
        int delayMillis = (int) (playingParams.latency * 1000) + playingParams.currentSync;
        long startTime = TimestampUtil.INSTANCE.roundToNearestStep500(CurrentTime.INSTANCE.inMilliseconds() + delayMillis);
        audioPlayer.start(audioRepository.getAudioPacketFlow(), delayMillis, playingParams.isMuted);
        // The repository outlives a session, so it takes this session's mute state first.
        if (playingParams.isMuted) {
            audioRepository.mute();
        } else {
            audioRepository.unmute();
        }
        audioRepository.startStreaming(playingParams.channelId, startTime, delayMillis);
    }

    /** Minutes are reported only for the numeric session and channel ids the back end gives. */
    private void startMinutesReporter() {
        long sessionId;
        long channelId;
        try {
            sessionId = Long.parseLong(playingParams.sessionId);
            channelId = Long.parseLong(playingParams.channelId);
        } catch (NumberFormatException e) {
            Log.INSTANCE.e("welrevik-session-minutes        ", "No minutes for session " + playingParams.sessionId + " on channel " + playingParams.channelId);
            return;
        }
        minutesScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
        new MinutesReporter(sessionId, channelId, minutesScope).start();
    }

    @Override
    public void onDestroy() {
        stopSession();
        super.onDestroy();
    }

    private Notification buildNotification() {
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        String message = shortSessionNotice
                ? FirebaseCfg.getString("asset_short_session_notification_text")
                : playingParams.channel;
        RemoteViews content = new RemoteViews(getPackageName(), R.layout.welrevik_service_notification_simple);
        content.setTextViewText(R.id.message, message);
        String muteAction = playingParams.isMuted ? ACTION_UNMUTE : ACTION_MUTE;
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(playingParams.channel)
                .setContentText(message)
                .setCustomContentView(content)
                .setOngoing(isRun)
                .addAction(0, FirebaseCfg.getString(playingParams.isMuted
                        ? "asset_notification_unmute_text" : "asset_notification_mute_text"), actionIntent(muteAction))
                .addAction(0, FirebaseCfg.getString("asset_notification_stop_text"), actionIntent(ACTION_STOP))
                .build();
    }

    private PendingIntent actionIntent(String action) {
        Intent intent = new Intent(this, WelrevikService.class).setAction(action);
        return PendingIntent.getService(this, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void updateNotification() {
        if (isRun) {
            getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, buildNotification());
        }
    }

    /** What AudioSessionManager calls on the bound service. */
    public class WelrevikServiceBinder extends Binder {
        public PlayingParams getPlayingParams() {
            return playingParams;
        }

        public void stop() {
            stopSession();
            stopSelf();
        }

        public void mute() {
            playingParams.isMuted = true;
            if (audioRepository != null) audioRepository.mute();
            audioPlayer.mute();
            updateNotification();
        }

        public void unmute() {
            playingParams.isMuted = false;
            if (audioRepository != null) audioRepository.unmute();
            audioPlayer.unmute();
            updateNotification();
        }

        public void setChannelName(String name) {
            playingParams.channel = name;
            updateNotification();
        }

        /** Moves the playback by the given milliseconds against the live audio. */
        public void adjustSync(int delayMillis) {
            playingParams.currentSync += delayMillis;
            if (audioRepository != null) audioRepository.adjustSync(delayMillis);
            audioPlayer.adjustSync(delayMillis);
        }

        /** Tells the user, in the notification, that the session ended shortly after it began. */
        public void showShortSessionNotification() {
            shortSessionNotice = true;
            getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, buildNotification());
        }
    }
}
