/*
 * Queues events in memory and in the SQLite store through DatabaseHelper, and uploads them through
 * the server API. The constructor loads every stored event into the queue. addEvent saves a new
 * event, records its row id, appends it and arms a one-time alarm. sendEvent posts the events of
 * one session, and on a 2xx answer its callback wipes the store and rewrites the events still
 * queued. A static isSending flag, shared by all instances, keeps a second upload from starting
 * while one is in flight.
 */
package com.quanovia.quanovia.data.db;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.quanovia.quanovia.SendEventBroadcastReceiver;
import com.quanovia.quanovia.ServerAccess;
import com.quanovia.quanovia.data.model.api.CallError;
import com.quanovia.quanovia.data.model.api.Callback;
import com.quanovia.quanovia.data.model.api.responses.WelrevikResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Keeps an in-memory queue of events that mirrors what is stored through DatabaseHelper, so queued
 * events outlast a restart. They are uploaded in one request once 100 are queued, or by an alarm
 * 10 minutes after scheduling (SendEventBroadcastReceiver).
 */
public class ManageEvent {

    private static final long SEND_EVENT_AT_X_TIME = 600000; // 10*60 sec = 10 min
    /**
     * addEvent checks this before adding. With 100 events already queued, an upload starts before
     * the 101st is added.
     */
    private static final long SEND_EVENT_Y_In_QUEUE = 100; // send all the event when their count is 100

    /**
     * Static, so it guards uploads across all ManageEvent instances. It is set before the request
     * is enqueued and cleared in the callback or on a synchronous exception.
     */
    public static boolean isSending;

    /**
     * After a restart the queue holds statistics first, then audio actions, then tweet-feed
     * events, not the order in which they were added.
     */
    private List<Event> eventQueue;
    private final Context context;

    public ManageEvent(Context context) {
        this.context = context;
        eventQueue = new LinkedList<>();
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // All three tables are read on the calling thread while the object is being built.
        eventQueue.addAll(databaseHelper.fetchSteamStatisticsEvent());
        eventQueue.addAll(databaseHelper.fetchAudioActionEvent());
        eventQueue.addAll(databaseHelper.fetchTwitterFeedEvent());
    }

    /**
     * The event is stored before it is queued, so the row id set on it here is what the callback
     * later matches and rewrites.
     */
    public void addEvent(Event event) {
        try {
            // Without a context nothing is stored, queued or scheduled.
            if (context == null) return;

            // The upload starts asynchronously, so the event added below can join the queue while
            // that upload is still in flight.
            if (eventQueue.size() >= SEND_EVENT_Y_In_QUEUE) {
                sendEvent();
            }

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            // Stays 0 for an event of any other type; such an event is queued but not stored, and
            // 0 is passed to the scheduler.
            long row = 0;
            if (event instanceof StreamingStatistics) {
                row = databaseHelper.saveSteamStatisticsEvent((StreamingStatistics) event);
                ((StreamingStatistics) event).setId(row);
            } else if (event instanceof AudioAction) {
                row = databaseHelper.saveAudioActionEvent((AudioAction) event);
                ((AudioAction) event).setId(row);
            } else if (event instanceof TwitterFeedEvent) {
                row = databaseHelper.saveTwitterFeedEvent(((TwitterFeedEvent) event));
                ((TwitterFeedEvent) event).setId(row);
            }
            eventQueue.add(event);

            eventSendingScheduler(context, row);
        } catch (Exception e) {
            // Any exception is only recorded, so an event can end up stored but not queued if the
            // failure comes after the save.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sends at most one session's events per call; events of other sessions wait for a later call.
     */
    public void sendEvent() {
        // Returns silently when the queue is empty, the context is missing or an upload is already
        // running.
        if (eventQueue == null || eventQueue.isEmpty() || context == null || isSending) {
            return;
        }

        try {
            isSending = true;
            // Only the queued events that share the first event's session id are sent together.
            String sessionId = eventQueue.get(0).getSessionId();
            List<Event> batch = new ArrayList<>();
            for (Event event : eventQueue) {
                // TextUtils.equals treats two nulls as equal, so when the first event has no
                // session id, all events without one are sent together.
                if (TextUtils.equals(sessionId, event.getSessionId())) batch.add(event);
            }
            // The call is asynchronous: SendEventsCallback receives the result, and isSending
            // stays true until then.
            ServerAccess.getInstance().getApi()
                    .sendEvents(sessionId, batch)
                    .enqueue(new SendEventsCallback(batch));
        } catch (Exception ex) {
            // Clears the flag when building or enqueuing the request throws, so a later call can
            // try again.
            isSending = false;
            Timber.e(ex);
        }
    }

    /**
     * Arms at most one alarm while the preference flag is set, because the flag is checked and set
     * before the alarm is created; nothing in this class clears it.
     */
    private void eventSendingScheduler(Context context, long eventDbId) {
        SharedPreferences prefs = context.getSharedPreferences("t_unity_pref", Context.MODE_PRIVATE);

        if (!prefs.getBoolean("set_event_sending_timer", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("set_event_sending_timer", true);
            editor.apply();

            long when = System.currentTimeMillis() + SEND_EVENT_AT_X_TIME;
            Intent i = new Intent(context, SendEventBroadcastReceiver.class);
            // Carries the row id of the event whose save armed the alarm.
            i.putExtra("event_local_storage_id", eventDbId);

            PendingIntent pi = PendingIntent.getBroadcast(context,
                    100, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager a = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP fires at a wall-clock time and can wake the device, and set may let the
            // system deliver the alarm later than the requested time.
            a.set(AlarmManager.RTC_WAKEUP, when, pi);
        }
    }

    /**
     * Repeats addEvent's save branches without queueing, so each rewritten event gets the new row
     * id from its reinsert.
     */
    private void saveEvent(DatabaseHelper databaseHelper, Event event) {
        if (event instanceof StreamingStatistics) {
            ((StreamingStatistics) event).setId(databaseHelper.saveSteamStatisticsEvent((StreamingStatistics) event));
        } else if (event instanceof AudioAction) {
            ((AudioAction) event).setId(databaseHelper.saveAudioActionEvent((AudioAction) event));
        } else if (event instanceof TwitterFeedEvent) {
            ((TwitterFeedEvent) event).setId(databaseHelper.saveTwitterFeedEvent((TwitterFeedEvent) event));
        }
    }

    /**
     * A 2xx answer removes the sent events from the queue and the store, keeping the rest; any
     * other answer or a failure keeps them, so the next sendEvent retries them.
     */
    private class SendEventsCallback extends Callback<WelrevikResult> {
        /**
         * The exact objects that were sent; removeAll matches them by identity because these
         * classes do not override equals.
         */
        private final List<Event> sentEvents;

        SendEventsCallback(List<Event> sentEvents) {
            this.sentEvents = sentEvents;
        }

        @Override
        public void success(WelrevikResult result, Response<WelrevikResult> response) {
            isSending = false;
            if (!response.isSuccessful()) {
                Timber.e("Event upload failed: %s", response.code());
                return;
            }
            if (context == null) return;

            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            // DatabaseHelper has no per-row delete, so the store is wiped and the surviving queue
            // is written back.
            databaseHelper.deleteAllEvent();

            eventQueue.removeAll(sentEvents);
            for (Event event : eventQueue) {
                saveEvent(databaseHelper, event);
            }
        }

        @Override
        public void failure(CallError error) {
            Timber.e("Event upload failed: %s", error.getMessage());
            isSending = false;
        }
    }

    /**
     * All its own fields are transient, so Gson writes none of them. Each subclass adds one int
     * field set to 1, which is what gets serialized.
     */
    public static class AudioAction implements Event {
        /**
         * Stored in the type column and mapped back to a subclass by DatabaseHelper; the codes
         * must stay stable for saved rows.
         */
        static final int TYPE_START = 0;
        static final int TYPE_STOP = 1;
        static final int TYPE_MUTE = 2;
        static final int TYPE_UNMUTE = 3;

        private transient long id;
        private transient String sessionId;
        private transient int type;

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Its constructor sets no type, so type keeps the int default 0, which equals TYPE_START.
     */
    public static class AudioActionStart extends AudioAction {

        /**
         * Always 1; this is the only field Gson writes for this event.
         */
        private int start = 1;

        public int getStart() {
            return start;
        }

        public AudioActionStart(String id) {
            setSessionId(id);
        }
    }

    public static class AudioActionStop extends AudioAction {
        private int stop = 1;

        public int getStop() {
            return stop;
        }

        public AudioActionStop(String id) {
            setSessionId(id);
            setType(TYPE_STOP);
        }
    }

    public static class AudioActionMute extends AudioAction {
        private int mute = 1;

        public int getMute() {
            return mute;
        }

        public AudioActionMute(String id) {
            setSessionId(id);
            setType(TYPE_MUTE);
        }
    }

    public static class AudioActionUnmute extends AudioAction {
        private int unmute = 1;

        public int getUnmute() {
            return unmute;
        }

        public AudioActionUnmute(String id) {
            setSessionId(id);
            setType(TYPE_UNMUTE);
        }
    }

    /**
     * Unlike the audio classes, the session id is a serialized field here, and only id is
     * transient.
     */
    public static class TwitterFeedEvent implements Event {
        @SerializedName("tweets_loaded")
        private Integer noOfTweet;
        @SerializedName("session_id")
        private String sessionId;
        @SerializedName("timestamp")
        private Long timeStamp;
        private transient long id;

        public TwitterFeedEvent(Integer noOfTweet, String sessionId, Long timeStamp) {
            this.noOfTweet = noOfTweet;
            this.sessionId = sessionId;
            this.timeStamp = timeStamp;
        }


        public Integer getNoOfTweet() {
            return noOfTweet;
        }

        public String getSessionId() {
            return sessionId;
        }

        public Long getTimeStamp() {
            return timeStamp;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }
    }

    /**
     * The session id is transient because sendEvent passes it separately to sendEvents, and the id
     * is transient because it only links the object to its database row.
     */
    public static class StreamingStatistics implements Event {

        @SerializedName("lost_packets")
        private int lostPackets;
        @SerializedName("total_packets")
        private int totalPackets;
        @SerializedName("out_of_window")
        private int outOfWindowPackets;
        @SerializedName("loss_rate")
        private String lossRate;
        /**
         * Written under the JSON key reconnect as the list of timeout entries.
         */
        @SerializedName("reconnect")
        private List<TimeOutEntry> timeOutEntryList;
        /**
         * In seconds: calculateDuration subtracts it from the current time in seconds.
         */
        private long start;
        private long duration;
        private transient String sessionId;

        public int getLostPackets() {
            return lostPackets;
        }

        public void setLostPackets(int lostPackets) {
            this.lostPackets = lostPackets;
        }

        public int getTotalPackets() {
            return totalPackets;
        }

        public void setTotalPackets(int totalPackets) {
            this.totalPackets = totalPackets;
        }

        public int getOutOfWindowPackets() {
            return outOfWindowPackets;
        }

        public void setOutOfWindowPackets(int outOfWindowPackets) {
            this.outOfWindowPackets = outOfWindowPackets;
        }

        public String getLossRate() {
            return lossRate;
        }

        /**
         * Gives a percentage from the raw counts, such as 5 lost of 200 giving 2.5, or 0 when no
         * packets were counted.
         */
        public double getLossRateDouble() {
            return totalPackets != 0 ? ((double) lostPackets / (double) totalPackets) * 100 : 0;
        }

        /**
         * Gives a percentage, so 5 lost out of 200 gives 2.5. With no packets the divisor is 100,
         * so the result is lost/100.
         */
        public void calculateLossRate() {
            // Rounds to at most three decimals, so 1 lost of 300 gives 0.333. The separator
            // follows the default locale.
            DecimalFormat df = new DecimalFormat("#.###");
            // Dividing by 100.0 keeps this in double arithmetic.
            double totalCount = totalPackets > 0 ? totalPackets / 100.0 : 100;
            this.lossRate = df.format((double) lostPackets / totalCount);
        }

        public void setLossRate(String lossRate) {
            this.lossRate = lossRate;
        }

        public List<TimeOutEntry> getTimeOutEntryList() {
            return timeOutEntryList;
        }

        public void setTimeOutEntryList(List<TimeOutEntry> timeOutEntryList) {
            this.timeOutEntryList = timeOutEntryList;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public long getDuration() {
            return duration;
        }

        public void calculateDuration() {
            // With start 1000 and a current time of 1060000 ms, duration becomes 1060 - 1000 = 60
            // seconds.
            this.duration = (System.currentTimeMillis() / 1000) - start;
        }

        public long getStart() {
            return start;
        }

        public void setStart(long start) {
            this.start = start;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        private transient long id;

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }
    }

    /**
     * Holds start and duration in seconds and is serialized inside StreamingStatistics; id and the
     * parent id are transient and used only by the database.
     */
    public static class TimeOutEntry {
        private long start;
        private long duration;

        private transient long id;
        private transient long streamStatisticsId;

        /**
         * Takes milliseconds and stores whole seconds, so 1500 ms becomes 1 because integer
         * division truncates.
         */
        public TimeOutEntry(long start, long duration) {
            this.start = start / 1000;
            this.duration = duration / 1000;
        }

        /**
         * Used when rebuilding from the database, where the values are already in seconds and are
         * set through the setters without conversion.
         */
        TimeOutEntry() {

        }

        public void setStart(long start) {
            this.start = start;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public long getStart() {
            return start;
        }

        public long getDuration() {
            return duration;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getStreamStatisticsId() {
            return streamStatisticsId;
        }

        public void setStreamStatisticsId(long streamStatisticsId) {
            this.streamStatisticsId = streamStatisticsId;
        }
    }

    /**
     * sendEvent only needs the session id, using it to group queued events into one batch.
     */
    public interface Event {
        String getSessionId();
    }

}
