/*
 * Stores the events that ManageEvent queues in a local SQLite database with four tables: streaming
 * statistics, their timeout entries, audio actions and tweet-feed events. Each save method opens a
 * writable handle, inserts one row built from the event's getters, closes the handle and returns
 * the new row id. Saving streaming statistics also inserts one timeout row per entry, keyed by the
 * parent's row id. Each fetch method walks a cursor over the table and rebuilds event objects,
 * attaching timeout entries to each statistics object through a second query by parent id, while
 * deleteAllEvent empties every table.
 */
package com.quanovia.quanovia.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method opens and closes its own database handle instead of keeping one open, so callers
 * only construct the helper and call a method.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "welrevik.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, while a
     * fresh install still goes through onCreate.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * These names are used both when creating the tables and when querying them. onCreate runs
     * only once per database, so renaming one here would leave existing installs with a table
     * under the old name.
     */
    private static final String STREAM_STATISTICS_EVENT_TBL = "steam_statistics_event_tbl";
    private static final String TIMEOUT_EVENT_TBL = "timeout_tbl";
    private static final String AUDIO_ACTION_EVENT_TBL = "audio_action_tbl";
    private static final String TWITTER_FEED_EVENT_TBL = "twitter_feed_action_tbl";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // IF NOT EXISTS lets this same statement run again from onUpgrade without failing on
        // databases that were created at version 2.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TWITTER_FEED_EVENT_TBL + " (id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT, no_of_tweet INTEGER, timestamp INTEGER)");
        // loss_rate is TEXT because the model keeps the already formatted string produced by
        // calculateLossRate.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + STREAM_STATISTICS_EVENT_TBL + " (id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT, start INTEGER, duration INTEGER, lost_packets INTEGER, total_packets INTEGER, out_of_window_packets INTEGER, loss_rate TEXT)");
        // steam_statistics_id holds the id of the parent statistics row. No foreign key is
        // declared, so the link exists only through saveTimeoutEvent and fetchTimeOutEntry.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TIMEOUT_EVENT_TBL + " (id INTEGER PRIMARY KEY AUTOINCREMENT, start INTEGER, duration INTEGER, steam_statistics_id INTEGER)");
        // The int type code is put into a TEXT column, so SQLite keeps it as text such as "2", and
        // Cursor.getInt converts it back when read.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + AUDIO_ACTION_EVENT_TBL + " (id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT, type TEXT)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade, whatever oldVersion is, only adds the tweet-feed table. The other tables
        // and their rows are left as they are.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TWITTER_FEED_EVENT_TBL + " (id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT, no_of_tweet INTEGER, timestamp INTEGER)");
    }

    /**
     * Returns the row id from insert, which is -1 if the insert fails; that value is then also
     * written as the parent key of the timeout rows.
     */
    long saveSteamStatisticsEvent(ManageEvent.StreamingStatistics steamingStatisticsEvent) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("start", steamingStatisticsEvent.getStart());
        values.put("duration", steamingStatisticsEvent.getDuration());
        values.put("lost_packets", steamingStatisticsEvent.getLostPackets());
        values.put("total_packets", steamingStatisticsEvent.getTotalPackets());
        values.put("out_of_window_packets", steamingStatisticsEvent.getOutOfWindowPackets());
        values.put("loss_rate", steamingStatisticsEvent.getLossRate());
        values.put("session_id", steamingStatisticsEvent.getSessionId());
        // The id has to be known before the timeout rows are written, because each of them stores
        // it as its parent key.
        long id = sqLiteDatabase.insert(STREAM_STATISTICS_EVENT_TBL, null, values);
        List<ManageEvent.TimeOutEntry> timeOutEntries = steamingStatisticsEvent.getTimeOutEntryList();
        // A null or empty timeout list writes no child rows.
        if (timeOutEntries != null) {
            for (ManageEvent.TimeOutEntry entry : timeOutEntries) {
                saveTimeoutEvent(entry, id);
            }
        }
        sqLiteDatabase.close();
        return id;
    }

    /**
     * Returns the new row id, which ManageEvent stores on the event.
     */
    long saveTwitterFeedEvent(ManageEvent.TwitterFeedEvent twitterFeedEvent) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("session_id", twitterFeedEvent.getSessionId());
        // A null count is stored as -1, and fetchTwitterFeedEvent turns -1 back into null. A real
        // count of -1 would therefore also come back as null.
        values.put("no_of_tweet", twitterFeedEvent.getNoOfTweet() == null ? -1 : twitterFeedEvent.getNoOfTweet());
        values.put("timestamp", twitterFeedEvent.getTimeStamp());
        long id = sqLiteDatabase.insert(TWITTER_FEED_EVENT_TBL, null, values);
        sqLiteDatabase.close();
        return id;
    }

    /**
     * Called only from saveSteamStatisticsEvent, once per entry, with the parent row id that
     * insert returned.
     */
    private void saveTimeoutEvent(ManageEvent.TimeOutEntry entry, long streamStatisticsId) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("start", entry.getStart());
        values.put("duration", entry.getDuration());
        values.put("steam_statistics_id", streamStatisticsId);
        sqLiteDatabase.insert(TIMEOUT_EVENT_TBL, null, values);
        sqLiteDatabase.close();
    }

    /**
     * The int type is written next to the session id, and fetchAudioActionEvent uses it to choose
     * the subclass to rebuild.
     */
    long saveAudioActionEvent(ManageEvent.AudioAction audioAction) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", audioAction.getType());
        values.put("session_id", audioAction.getSessionId());
        long id = sqLiteDatabase.insert(AUDIO_ACTION_EVENT_TBL, null, values);
        sqLiteDatabase.close();
        return id;
    }

    /**
     * Returns rows in the order SQLite yields them with no ORDER BY. Each object is fully rebuilt,
     * including its id, so it can be saved or matched again later.
     */
    List<ManageEvent.StreamingStatistics> fetchSteamStatisticsEvent() {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query(STREAM_STATISTICS_EVENT_TBL, null, null, null, null, null, null);
        // On an empty table the cursor starts after the last row, so the loop is skipped and an
        // empty list is returned.
        cursor.moveToFirst();
        List<ManageEvent.StreamingStatistics> list = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            ManageEvent.StreamingStatistics streamingStatistics = new ManageEvent.StreamingStatistics();
            streamingStatistics.setId(cursor.getLong(cursor.getColumnIndex("id")));
            streamingStatistics.setStart(cursor.getLong(cursor.getColumnIndex("start")));
            streamingStatistics.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
            streamingStatistics.setTotalPackets(cursor.getInt(cursor.getColumnIndex("total_packets")));
            streamingStatistics.setLostPackets(cursor.getInt(cursor.getColumnIndex("lost_packets")));
            streamingStatistics.setOutOfWindowPackets(cursor.getInt(cursor.getColumnIndex("out_of_window_packets")));
            streamingStatistics.setLossRate(cursor.getString(cursor.getColumnIndex("loss_rate")));
            streamingStatistics.setSessionId(cursor.getString(cursor.getColumnIndex("session_id")));
            list.add(streamingStatistics);
            cursor.moveToNext();
        }
        cursor.close();
        // fetchTimeOutEntry opens and closes a database handle of its own, so it runs only after
        // this cursor is closed.
        for (ManageEvent.StreamingStatistics statistics : list) {
            statistics.setTimeOutEntryList(fetchTimeOutEntry(statistics.getId()));
        }
        sqLiteDatabase.close();
        return list;
    }

    /**
     * The rebuilt event gets its row id through setId, because the constructor takes only count,
     * session id and timestamp.
     */
    List<ManageEvent.TwitterFeedEvent> fetchTwitterFeedEvent() {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query(TWITTER_FEED_EVENT_TBL, null, null, null, null, null, null);
        cursor.moveToFirst();
        List<ManageEvent.TwitterFeedEvent> list = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
            Long timeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            Integer noOfTweet = cursor.getInt(cursor.getColumnIndex("no_of_tweet"));
            // The id is read with getInt and then widened to long.
            long id = cursor.getInt(cursor.getColumnIndex("id"));
            // -1 is stored when the tweet count was unknown
            if (noOfTweet.intValue() == -1) noOfTweet = null;
            // A count of null here is the -1 case mapped back by the line above.
            ManageEvent.TwitterFeedEvent event = new ManageEvent.TwitterFeedEvent(noOfTweet, sessionId, timeStamp);
            event.setId(id);
            list.add(event);
            cursor.moveToNext();
        }
        cursor.close();
        sqLiteDatabase.close();
        return list;
    }

    /**
     * Binds the parent id as a string argument for the ? placeholder and returns an empty list
     * when no timeout rows match.
     */
    private List<ManageEvent.TimeOutEntry> fetchTimeOutEntry(long streamStatisticsId) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query(TIMEOUT_EVENT_TBL, null, "steam_statistics_id=?", new String[]{String.valueOf(streamStatisticsId)}, null, null, null);
        cursor.moveToFirst();
        List<ManageEvent.TimeOutEntry> list = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            ManageEvent.TimeOutEntry entry = new ManageEvent.TimeOutEntry();
            entry.setId(cursor.getLong(cursor.getColumnIndex("id")));
            entry.setStart(cursor.getLong(cursor.getColumnIndex("start")));
            entry.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
            entry.setStreamStatisticsId(cursor.getLong(cursor.getColumnIndex("steam_statistics_id")));
            list.add(entry);
            cursor.moveToNext();
        }
        cursor.close();
        sqLiteDatabase.close();
        return list;
    }

    /**
     * Rebuilds each row as the AudioAction subclass that matches its stored type code.
     */
    List<ManageEvent.AudioAction> fetchAudioActionEvent() {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query(AUDIO_ACTION_EVENT_TBL, null, null, null, null, null, null);
        cursor.moveToFirst();
        List<ManageEvent.AudioAction> list = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
            ManageEvent.AudioAction action;
            // Codes 0, 1 and 2 map to start, stop and mute. Any other value, 3 or otherwise,
            // becomes AudioActionUnmute.
            switch (type) {
                case ManageEvent.AudioAction.TYPE_START:
                    action = new ManageEvent.AudioActionStart(sessionId);
                    break;
                case ManageEvent.AudioAction.TYPE_STOP:
                    action = new ManageEvent.AudioActionStop(sessionId);
                    break;
                case ManageEvent.AudioAction.TYPE_MUTE:
                    action = new ManageEvent.AudioActionMute(sessionId);
                    break;
                default:
                    action = new ManageEvent.AudioActionUnmute(sessionId);
                    break;
            }
            action.setId(cursor.getLong(cursor.getColumnIndex("id")));
            // The stored type is set again because AudioActionStart's constructor sets none, so
            // the object carries exactly the code that was saved.
            action.setType(type);
            list.add(action);
            cursor.moveToNext();
        }
        cursor.close();
        sqLiteDatabase.close();
        return list;
    }

    /**
     * Searches the statistics table first and then the audio table. Ids count separately in each
     * table, so when both hold the same id the statistics row wins. The tweet-feed table is not
     * searched, and null is returned when neither table matches.
     */
    ManageEvent.Event fetchEventById(long id) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query(STREAM_STATISTICS_EVENT_TBL, null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
        cursor.moveToFirst();
        ManageEvent.StreamingStatistics streamingStatistics = null;
        // The break makes this loop act as an if, so at most the first matching row is read.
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
            break;
        }
        cursor.close();
        if (streamingStatistics != null) {
            sqLiteDatabase.close();
            return streamingStatistics;
        }
        // Not a streaming statistics event, look it up among the audio actions
        cursor = sqLiteDatabase.query(AUDIO_ACTION_EVENT_TBL, null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
        cursor.moveToFirst();
        ManageEvent.AudioAction audioAction = null;
        while (!cursor.isAfterLast()) {
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
            switch (type) {
                case ManageEvent.AudioAction.TYPE_START:
                    audioAction = new ManageEvent.AudioActionStart(sessionId);
                    break;
                case ManageEvent.AudioAction.TYPE_STOP:
                    audioAction = new ManageEvent.AudioActionStop(sessionId);
                    break;
                case ManageEvent.AudioAction.TYPE_MUTE:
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
            sqLiteDatabase.close();
            return audioAction;
        }
        // Reached only when neither table has a row with this id.
        sqLiteDatabase.close();
        return null;
    }


    /**
     * Empties all four tables in one call. AUTOINCREMENT ids are not reset by a delete, so rows
     * saved afterwards get higher ids than any removed row.
     */
    void deleteAllEvent() {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.delete(AUDIO_ACTION_EVENT_TBL, null, null);
        sqLiteDatabase.delete(STREAM_STATISTICS_EVENT_TBL, null, null);
        sqLiteDatabase.delete(TIMEOUT_EVENT_TBL, null, null);
        sqLiteDatabase.delete(TWITTER_FEED_EVENT_TBL, null, null);
        sqLiteDatabase.close();
    }

}
