/*
 * Stores four kinds of event in a local SQLite database and rebuilds them as ManageEvent objects.
 * Each save method opens a writable handle, inserts one row built from the event's getters, then
 * closes the handle. A streaming-statistics save also writes one timeout row per entry, tagged
 * with the new statistics row id in steam_statistics_id. The fetch methods walk a full-table
 * cursor. For statistics rows they call fetchTimeOutEntry to reattach the children by that id.
 * fetchEventById searches statistics first and audio actions second, and deleteAllEvent empties
 * every table while keeping the tables themselves.
 */
package com.quanovia.quanovia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Each table name is used by the CREATE statements and by every insert, query and delete
     * below, so changing a constant here changes it everywhere in this class.
     */
    private static final String DATABASE_NAME = "welrevik.db";
    private static final String TWITTER_FEED_EVENT_TBL = "twitter_feed_action_tbl";
    private static final String STREAM_STATISTICS_EVENT_TBL = "steam_statistics_event_tbl";
    private static final String TIMEOUT_EVENT_TBL = "timeout_tbl";
    private static final String AUDIO_ACTION_EVENT_TBL = "audio_action_tbl";
    /**
     * A device whose existing database has a lower version gets onUpgrade instead of onCreate when
     * the helper first opens it.
     */
    private static final int DATABASE_VERSION = 2;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes each statement a no-op when the table is already there. no_of_tweet
        // holds -1 when an event carries no count (see saveTwitterFeedEvent).
        db.execSQL("CREATE TABLE IF NOT EXISTS "+TWITTER_FEED_EVENT_TBL+" (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "session_id TEXT, " +
                "no_of_tweet INTEGER, " +
                "timestamp INTEGER"
                +")");

        // loss_rate is declared TEXT and is read back with getString, so fetched objects always
        // receive it as a string.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+STREAM_STATISTICS_EVENT_TBL+" (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "session_id TEXT, " +
                "start INTEGER, " +
                "duration INTEGER, " +
                "lost_packets INTEGER, " +
                "total_packets INTEGER, " +
                "out_of_window_packets INTEGER, " +
                "loss_rate TEXT" +
                ")");

        // steam_statistics_id holds the id of the parent statistics row. No foreign key is
        // declared, so the link exists only because saveSteamStatisticsEvent writes it and
        // fetchTimeOutEntry filters on it.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+TIMEOUT_EVENT_TBL+" (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "start INTEGER, " +
                "duration INTEGER, " +
                "steam_statistics_id INTEGER" +
                ")");
        
        // The fetch methods read type with getInt and map 0, 1 and 2 to start, stop and mute. Any
        // other value maps to unmute.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+AUDIO_ACTION_EVENT_TBL+" (" +
        		"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "session_id TEXT, " +
                "type TEXT" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Only the twitter feed table is created here, and only if missing. The other tables and
    	// all existing rows are left untouched by an upgrade.
    	db.execSQL("CREATE TABLE IF NOT EXISTS "+TWITTER_FEED_EVENT_TBL+" (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "session_id TEXT, " +
                "no_of_tweet INTEGER, " +
                "timestamp INTEGER"
                +")");
    }

    /**
     * Returns the id of the new statistics row, or -1 when SQLiteDatabase.insert fails. In that
     * case every timeout row saved afterwards carries -1 as its parent id.
     */
    long saveSteamStatisticsEvent(ManageEvent.StreamingStatistics streamingStatistics) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values1 = new ContentValues();
        values1.put("start", streamingStatistics.getStart());
        values1.put("duration", streamingStatistics.getDuration());
        values1.put("lost_packets", streamingStatistics.getLostPackets());
        values1.put("total_packets", streamingStatistics.getTotalPackets());
        values1.put("out_of_window_packets", streamingStatistics.getOutOfWindowPackets());
        values1.put("loss_rate", streamingStatistics.getLossRate());
        values1.put("session_id", streamingStatistics.getSessionId());
        // The id must be known before the loop because each timeout row stores it as its link to
        // this parent.
        long statisticsId = db.insert(STREAM_STATISTICS_EVENT_TBL, null, values1);

        List<ManageEvent.TimeOutEntry> timeOutEntryList = streamingStatistics.getTimeOutEntryList();
        // With a null or empty list only the parent row is written.
        if (timeOutEntryList != null) {
            for(ManageEvent.TimeOutEntry timeOutEntry: timeOutEntryList) {
                saveTimeoutEvent(timeOutEntry, statisticsId);
            }
        }
        db.close();
        return statisticsId;
    }

    long saveTwitterFeedEvent(ManageEvent.TwitterFeedEvent twitterFeedEvent) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values1 = new ContentValues();
        values1.put("session_id", twitterFeedEvent.getSessionId());
        // A null count is stored as -1, and fetchTwitterFeedEvent turns -1 back into null. A
        // genuine count of -1 would therefore come back as null.
        values1.put("no_of_tweet", twitterFeedEvent.getNoOfTweet()==null?-1:twitterFeedEvent.getNoOfTweet());
        values1.put("timestamp", twitterFeedEvent.getTimeStamp());
        long eventId = db.insert(TWITTER_FEED_EVENT_TBL, null, values1);
        db.close();
        return eventId;
    }

    /**
     * Called only from saveSteamStatisticsEvent, once per timeout entry. It opens its own handle
     * for the single insert.
     */
    private void saveTimeoutEvent(ManageEvent.TimeOutEntry timeOutEntry, long statisticsId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values1 = new ContentValues();
        values1.put("start", timeOutEntry.getStart());
        values1.put("duration", timeOutEntry.getDuration());
        values1.put("steam_statistics_id", statisticsId);
        db.insert(TIMEOUT_EVENT_TBL, null, values1);
        db.close();
    }

	/**
	 * Returns the new row id, or -1 if the insert fails.
	 */
	long saveAudioActionEvent(ManageEvent.AudioAction audioAction) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
        values.put("type", audioAction.getType());
        values.put("session_id", audioAction.getSessionId());
        long eventId = db.insert(AUDIO_ACTION_EVENT_TBL, null, values);
        db.close();
        return eventId;
	}

    /**
     * Returns every statistics row in query order, each with its timeouts attached. Because
     * fetchTimeOutEntry runs one query per row, a table of N rows costs N+1 queries.
     */
    List<ManageEvent.StreamingStatistics> fetchSteamStatisticsEvent() {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(STREAM_STATISTICS_EVENT_TBL, null, null, null, null, null, null);
        // On an empty result moveToFirst returns false and isAfterLast is already true, so the
        // loop is skipped and an empty list comes back. The same holds for every fetch loop below.
        cursor.moveToFirst();

        List<ManageEvent.StreamingStatistics> streamingStatisticsList = new ArrayList<ManageEvent.StreamingStatistics>();
        while (!cursor.isAfterLast()) {
            ManageEvent.StreamingStatistics streamingStatistics = new ManageEvent.StreamingStatistics();

            // Columns are looked up by name, so the column order in the CREATE statement does not
            // matter here.
            streamingStatistics.setId(cursor.getLong(cursor.getColumnIndex("id")));
            streamingStatistics.setStart(cursor.getLong(cursor.getColumnIndex("start")));
            streamingStatistics.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
            streamingStatistics.setTotalPackets(cursor.getInt(cursor.getColumnIndex("total_packets")));
            streamingStatistics.setLostPackets(cursor.getInt(cursor.getColumnIndex("lost_packets")));
            streamingStatistics.setOutOfWindowPackets(cursor.getInt(cursor.getColumnIndex("out_of_window_packets")));
            streamingStatistics.setLossRate(cursor.getString(cursor.getColumnIndex("loss_rate")));
            streamingStatistics.setSessionId(cursor.getString(cursor.getColumnIndex("session_id")));

            // Uses the id set a few lines above, so only timeouts saved with this parent's id are
            // attached. Example: statistics row 7 gets the timeout rows whose steam_statistics_id
            // is 7.
            streamingStatistics.setTimeOutEntryList(fetchTimeOutEntry(streamingStatistics.getId()));

            streamingStatisticsList.add(streamingStatistics);
            cursor.moveToNext();
        }

        cursor.close();

        db.close();
        return streamingStatisticsList;
    }

    List<ManageEvent.TwitterFeedEvent> fetchTwitterFeedEvent() {
        SQLiteDatabase db = this.getReadableDatabase();

        // No selection and no ORDER BY are given, so all rows come back in whatever order SQLite
        // returns them.
        Cursor cursor = db.query(TWITTER_FEED_EVENT_TBL, null, null, null, null, null, null);
        cursor.moveToFirst();

        List<ManageEvent.TwitterFeedEvent> twitterFeedEvents = new ArrayList<ManageEvent.TwitterFeedEvent>();
        while (!cursor.isAfterLast()) {
            String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
            Long timeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            Integer noOfTweet = cursor.getInt(cursor.getColumnIndex("no_of_tweet"));
            long id = cursor.getInt(cursor.getColumnIndex("id"));
            // Reverses the -1 placeholder written by saveTwitterFeedEvent. Example: a stored -1
            // becomes a null count, while a stored 12 stays 12.
            ManageEvent.TwitterFeedEvent twitterFeedEvent = new ManageEvent.TwitterFeedEvent(noOfTweet==-1? null :noOfTweet, sessionId, timeStamp);
            twitterFeedEvent.setId(id);
            twitterFeedEvents.add(twitterFeedEvent);
            cursor.moveToNext();
        }

        cursor.close();

        db.close();
        return twitterFeedEvents;
    }

    /**
     * Returns the timeout rows whose steam_statistics_id equals the given id. The id is passed as
     * a string bind argument, and an id with no children yields an empty list.
     */
    private List<ManageEvent.TimeOutEntry> fetchTimeOutEntry(long streamingStatisticsId) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TIMEOUT_EVENT_TBL, null, "steam_statistics_id=?", new String[]{String.valueOf(streamingStatisticsId) }, null, null, null);
        cursor.moveToFirst();

        List<ManageEvent.TimeOutEntry> timeEntryList = new ArrayList<ManageEvent.TimeOutEntry>();
        while (!cursor.isAfterLast()) {
            ManageEvent.TimeOutEntry timeOutEntry = new ManageEvent.TimeOutEntry();
            timeOutEntry.setId(cursor.getLong(cursor.getColumnIndex("id")));
            timeOutEntry.setStart(cursor.getLong(cursor.getColumnIndex("start")));
            timeOutEntry.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));

            timeEntryList.add(timeOutEntry);
            cursor.moveToNext();
        }

        cursor.close();

        db.close();
        return timeEntryList;
    }

    List<ManageEvent.AudioAction> fetchAudioActionEvent() {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(AUDIO_ACTION_EVENT_TBL, null, null, null, null, null, null);
        cursor.moveToFirst();

        List<ManageEvent.AudioAction> audioActionList = new ArrayList<ManageEvent.AudioAction>();
        while (!cursor.isAfterLast()) {
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
            ManageEvent.AudioAction audioAction;
            // Example: a stored type of 1 builds AudioActionStop. A stored type of 5 falls to
            // default and becomes AudioActionUnmute.
            switch (type) {
                case 0:
                	audioAction = new ManageEvent.AudioActionStart(sessionId);
                    break;
                case 1:
                	audioAction = new ManageEvent.AudioActionStop(sessionId);
                    break;
                case 2:
                    audioAction = new ManageEvent.AudioActionMute(sessionId);
                    break;
                default:
                	audioAction = new ManageEvent.AudioActionUnmute(sessionId);
                    break;
            }
            audioAction.setId(cursor.getLong(cursor.getColumnIndex("id")));
            // The raw code from the row is kept, so an unknown code such as 5 stays 5 on an object
            // built as an unmute action.
            audioAction.setType(type);
            audioActionList.add(audioAction);
            cursor.moveToNext();
        }

        cursor.close();

        db.close();
        return audioActionList;
    }

    /**
     * Deletes every row but keeps the tables. With AUTOINCREMENT, SQLite does not reuse ids after
     * a DELETE, so new rows continue past the highest id ever issued.
     */
    void deleteAllEvent() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(AUDIO_ACTION_EVENT_TBL, null, null);
        db.delete(STREAM_STATISTICS_EVENT_TBL, null, null);
        db.delete(TIMEOUT_EVENT_TBL, null, null);
        db.delete(TWITTER_FEED_EVENT_TBL, null, null);
        db.close();
    }

    /**
     * Statistics and audio actions have independent id sequences, so the same id can exist in both
     * tables. In that case the statistics row is returned. Twitter and timeout rows are never
     * searched. The method returns null when neither table has the id.
     */
    ManageEvent.Event fetchEventById(long id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(STREAM_STATISTICS_EVENT_TBL, null, "id=?", new String[]{String.valueOf(id) }, null, null, null);
        cursor.moveToFirst();
        ManageEvent.StreamingStatistics streamingStatistics = null;
        while (!cursor.isAfterLast()) {
            streamingStatistics = new ManageEvent.StreamingStatistics();

            streamingStatistics.setId(cursor.getLong(cursor.getColumnIndex("id")));
            streamingStatistics.setStart(cursor.getLong(cursor.getColumnIndex("start")));
            streamingStatistics.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
            streamingStatistics.setTotalPackets(cursor.getInt(cursor.getColumnIndex("total_packets")));
            streamingStatistics.setLostPackets(cursor.getInt(cursor.getColumnIndex("lost_packets")));
            streamingStatistics.setOutOfWindowPackets(cursor.getInt(cursor.getColumnIndex("out_of_window_packets")));
            streamingStatistics.setLossRate(cursor.getString(cursor.getColumnIndex("loss_rate")));
            streamingStatistics.setSessionId(cursor.getString(cursor.getColumnIndex("session_id")));

            streamingStatistics.setTimeOutEntryList(fetchTimeOutEntry(streamingStatistics.getId()));
            // id is the primary key, so at most one row can match. The break leaves the loop after
            // building it.
            break;
        }
        cursor.close();
        // When a statistics row was found, the method returns here and never queries the audio
        // table.
        if (streamingStatistics != null) {
           	db.close();
        	return streamingStatistics;
        }
        
        cursor = db.query(AUDIO_ACTION_EVENT_TBL, null, "id=?", new String[]{String.valueOf(id) }, null, null, null);
        cursor.moveToFirst();
        ManageEvent.AudioAction audioAction = null;
        while (!cursor.isAfterLast()) {
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
            switch (type) {
                case 0:
                	audioAction = new ManageEvent.AudioActionStart(sessionId);
                    break;
                case 1:
                	audioAction = new ManageEvent.AudioActionStop(sessionId);
                    break;
                case 2:
                    audioAction = new ManageEvent.AudioActionMute(sessionId);
                    break;
                default:
                	audioAction = new ManageEvent.AudioActionUnmute(sessionId);
                    break;
            }
            audioAction.setId(cursor.getLong(cursor.getColumnIndex("id")));
            audioAction.setType(type);
            break;
        }

        cursor.close();
        if (audioAction != null) {
         	db.close();
        	return audioAction;
        }
        db.close();
        return null;
    }
}
