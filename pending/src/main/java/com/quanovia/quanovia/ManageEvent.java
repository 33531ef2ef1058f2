/*
 * Keeps analytics events in an in-memory queue backed by DatabaseHelper rows, so events survive a
 * restart, and uploads the whole queue in one Retrofit call. The constructor reloads stored rows,
 * and addEvent saves each new event, appends it and arms a one-shot ten-minute alarm for
 * SendEventBroadcastReceiver. sendEvent starts an upload when the queue is non-empty and no upload
 * is running, and this object receives the result. success deletes every stored row and keeps only
 * events added after the upload began. failure only clears the flag, so the next sendEvent retries
 * the whole queue.
 */
package com.quanovia.quanovia;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;
import com.quanovia.quanovia.logging.WelrevikLog;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ManageEvent implements Callback<ServerAccess.WelrevikResult> {

    /**
     * Shared logger named after this class.
     */
    private static final WelrevikLog log = WelrevikLog.getLogger(ManageEvent.class.getSimpleName());

    /**
     * Delay in milliseconds between the first stored event and the alarm: 600000 ms = 600 s.
     */
    private static final long SEND_EVENT_AT_X_TIME = 600000; // 10*60 sec = 10 min
    /**
     * Checked before the new event is appended, so with 100 queued the next addEvent uploads those
     * 100 first and then queues its own event as the 101st.
     */
    private static final long SEND_EVENT_Y_In_QUEUE = 100; // send all the event when their count is 100

    /**
     * Static, so one in-flight upload blocks sendEvent on every instance; set in sendEvent and
     * cleared in success or failure.
     */
    public static boolean isSending;

    /**
     * Events not yet confirmed by the server, in order: stored streaming statistics, audio actions
     * and tweet events, then events added later.
     */
    private List<Event> eventQueue;
    private final Context context;
    /**
     * Queue size when the last upload started; success treats the first sentCount entries as sent
     * and keeps the rest.
     */
    private int sentCount;


    /**
     * Rebuilds the queue from the database by kind, so reload order differs from the order the
     * events were added.
     */
    public ManageEvent(Context context) {
        this.context = context;
        this.eventQueue = new LinkedList<>();

        DatabaseHelper databaseHelper = new DatabaseHelper(context);

        eventQueue.addAll(databaseHelper.fetchSteamStatisticsEvent());
        eventQueue.addAll(databaseHelper.fetchAudioActionEvent());
        eventQueue.addAll(databaseHelper.fetchTwitterFeedEvent());
    }

    /**
     * Any exception thrown while saving or scheduling is caught and discarded, so the caller gets
     * no signal.
     */
    public void addEvent(final Event event) {
        try {
            if(context == null) return;

            if(eventQueue.size() >= SEND_EVENT_Y_In_QUEUE) {
                sendEvent();
            }

            // Stays 0 for an Event of any other kind, which is queued but not stored.
            long idDb = 0;
            DatabaseHelper databaseHelper = new DatabaseHelper(context);

            if (event instanceof StreamingStatistics) {
                idDb = databaseHelper.saveSteamStatisticsEvent((StreamingStatistics) event);
                ((StreamingStatistics) event).setId(idDb);
            } else if (event instanceof AudioAction) {
                idDb = databaseHelper.saveAudioActionEvent((AudioAction) event);
                ((AudioAction) event).setId(idDb);
            } else if (event instanceof TwitterFeedEvent) {
                idDb = databaseHelper.saveTwitterFeedEvent((TwitterFeedEvent) event);
                ((TwitterFeedEvent) event).setId(idDb);
            }

            eventQueue.add(event);

            // Passes this event's row id, but the alarm is armed only when none is pending.
            eventSendingScheduler(context,idDb);

        }
        catch(Exception ignored){}
    }

    /**
     * Uploads the live queue list under the first event's session id, so every queued event goes
     * under that one id.
     */
    public void sendEvent() {
        if (eventQueue==null || eventQueue.isEmpty() || context == null || isSending) {
            return;
        }

        try {
            isSending = true;
            // Example: 40 queued, two more added during the upload; sentCount stays 40 and success
            // keeps the two.
            sentCount = eventQueue.size();
            ServerAccess.WelrevikApi api = ServerAccess.getInstance(context).GetApi();
            api.sendEvents(eventQueue.get(0).getSessionId(), eventQueue, ManageEvent.this);
        }
        catch(Exception ex){

            log.error(ex.getMessage(), ex);
        }
    }

    /**
     * The preference flag in "t_unity_pref" marks an armed alarm; while it is true, later calls do
     * nothing.
     */
    private void eventSendingScheduler(Context context, long eventDbId) {
        SharedPreferences prefs = context.getSharedPreferences("t_unity_pref", Context.MODE_PRIVATE);

        if(!prefs.getBoolean("set_event_sending_timer", false)){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("set_event_sending_timer", true);
            editor.apply();

            // Wall-clock trigger time: now plus 600000 ms.
            long when = System.currentTimeMillis() + SEND_EVENT_AT_X_TIME;
            Intent i = new Intent(context, SendEventBroadcastReceiver.class);
            i.putExtra("event_local_storage_id", eventDbId);


            // Fixed request code 100 with FLAG_ONE_SHOT, so the PendingIntent can be sent only
            // once.
            PendingIntent pi = PendingIntent.getBroadcast(context,
                    100, i, PendingIntent.FLAG_ONE_SHOT);

            AlarmManager a = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP wakes the device to deliver the broadcast at the wall-clock time.
            a.set(AlarmManager.RTC_WAKEUP, when, pi);
        }
    }


    /**
     * Clears the flag first, so a return on a null context still allows later uploads.
     */
    @Override
    public void success(ServerAccess.WelrevikResult welrevikResult, Response response) {
        isSending = false;

        if (context == null) return;

        // Example: sentCount 100 and queue 103 give pending = the last 3 events; Math.min avoids a
        // bad range if the queue shrank.
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // Deletes every stored event and clears the queue, then stores again the events added
        // after the upload started.
        List<Event> pending = new LinkedList<>(eventQueue.subList(Math.min(sentCount, eventQueue.size()), eventQueue.size()));
        // Removes rows for the pending events too, so they are stored again below with new ids.
        databaseHelper.deleteAllEvent();

        eventQueue.clear();
        for (Event event : pending) {
            saveEvent(databaseHelper, event);
            eventQueue.add(event);
        }
    }

    /**
     * Same type dispatch as addEvent; other Event kinds are neither stored nor given an id.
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
     * Leaves queue and rows untouched so the events are resent on the next sendEvent.
     */
    @Override
    public void failure(RetrofitError error) {
        log.error("Event Upload Success", error);
        isSending = false;
    }

    /**
     * The only shared contract is the session id used as the upload key.
     */
    public interface Event {
        String getSessionId();
    }

    /**
     * Gson writes the annotated fields plus duration and start under their field names; transient
     * sessionId and id stay out of the JSON.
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

        @SerializedName("reconnect")
        private List<TimeOutEntry> timeOutEntryList;

        private transient String sessionId;
        private long duration;
        private long start;
        private transient long id;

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
         * lossRate = lostPackets / (totalPackets * 100), or / 100 when totalPackets is 0,
         * formatted to at most three decimals in the default locale. Example: 50 lost of 20 gives
         * 50/2000 = "0.025"; 3 lost of 0 gives "0.03". The int product overflows when totalPackets
         * exceeds 21474836.
         */
        public void calculateLossRate(){

            double lostPacket = lostPackets;

            double totalPacket = 100;
            if(totalPackets>0){
                totalPacket = totalPackets*100;
            }

            DecimalFormat df2 = new DecimalFormat("#.###");
            this.lossRate = df2.format(lostPacket/totalPacket);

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

        @Override
        public String getSessionId() {
            return sessionId;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public long getDuration() {
            return duration;
        }

        /**
         * Both values must be in seconds: now 1000060 s and start 1000000 give 60.
         */
        public void calculateDuration() {
            this.duration = System.currentTimeMillis()/1000 - start;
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

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

    }

    /**
     * Unlike the other events, the session id is serialized; only the local row id is transient.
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

        @Override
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
     * One reconnect period inside a StreamingStatistics; the public constructor takes milliseconds
     * and stores whole seconds (1999 ms becomes 1). The no-argument constructor and the setters
     * store values unchanged.
     */
    public static class TimeOutEntry {

        private long start;
        private long duration;
        private transient long streamStatisticsId;
        private transient long id;

        public TimeOutEntry(long start, long duration) {
            this.start = start / 1000;
            this.duration = duration / 1000;
        }

        TimeOutEntry(){
            //for internal use only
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
     * All fields are transient, so the JSON for an audio action holds only the single flag field
     * its subclass adds; type is kept for local storage.
     */
    public static class AudioAction implements Event {

        static final int TYPE_START = 0;
        static final int TYPE_STOP = 1;
        static final int TYPE_MUTE = 2;
        static final int TYPE_UNMUTE = 3;

        private transient String sessionId;
        private transient long id;
        private transient int type;

        @Override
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
     * Never calls setType, so type stays at the int default 0, which equals TYPE_START.
     */
    public static class AudioActionStart extends AudioAction {
        private int start = 1;

        public AudioActionStart(String sessionId) {
            setSessionId(sessionId);
        }

        public int getStart() {
            return start;
        }
    }

    /**
     * Serializes as a stop flag of 1 and records TYPE_STOP locally.
     */
    public static class AudioActionStop extends AudioAction {
        private int stop = 1;

        public AudioActionStop(String sessionId) {
            setSessionId(sessionId);
            setType(AudioAction.TYPE_STOP);
        }

        public int getStop() {
            return stop;
        }
    }

    /**
     * Serializes as a mute flag of 1 and records TYPE_MUTE locally.
     */
    public static class AudioActionMute extends AudioAction {
        private int mute = 1;

        public AudioActionMute(String sessionId) {
            setSessionId(sessionId);
            setType(AudioAction.TYPE_MUTE);
        }

        public int getMute() {
            return mute;
        }
    }

    /**
     * Serializes as an unmute flag of 1 and records TYPE_UNMUTE locally.
     */
    public static class AudioActionUnmute extends AudioAction {
        private int unmute = 1;

        public AudioActionUnmute(String sessionId) {
            setSessionId(sessionId);
            setType(AudioAction.TYPE_UNMUTE);
        }

        public int getUnmute() {
            return unmute;
        }
    }


}
