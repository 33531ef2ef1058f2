package com.quanovia.quanovia.data.db;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.quanovia.quanovia.App;
import com.quanovia.quanovia.AppTest;
import com.quanovia.quanovia.OlderAppHelpers;
import com.quanovia.quanovia.SendEventBroadcastReceiver;

import org.junit.Test;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B12: usage events wait in SQLite and go to the server by the 10-minute alarm or at 100. */
public class EventBatchingJobTest extends AppTest {

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** Each test is a fresh process: no upload in flight. */
    @org.junit.Before
    public void freshProcess() {
        ManageEvent.isSending = false;
    }

    /** What Android does when the alarm goes off: the manifest's receiver gets the alarm's broadcast. */
    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SendEventBroadcastReceiver.class.getName(), broadcast.getComponent().getClassName());
        new SendEventBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), broadcast);
        settle(100);
    }

    @Test
    public void theAlarmSendsTheStoredEvents() throws Exception {
        OlderAppHelpers.signIn(server, "eve@example.com");
        long before = System.currentTimeMillis();
        App.getInstance().getManageEvent().addEvent(new ManageEvent.AudioActionStart("s-7"));
        App.getInstance().getManageEvent().addEvent(new ManageEvent.TwitterFeedEvent(12, "s-7", 1700000000000L));
        App.getInstance().getManageEvent().addEvent(new ManageEvent.AudioActionStop("s-7"));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertNull("one alarm for the batch", alarms().peekNextScheduledAlarm());
        assertTrue(alarm.getTriggerAtMs() >= before + 600_000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 600_000);
        assertTrue(server.store().all("session_events").isEmpty());

        // The alarm fires in a later process: the receiver reads the batch back from SQLite.
        fire(alarm);
        waitFor(() -> server.store().all("session_events").size() == 3);
        assertEquals(3, server.store().all("session_events").size());
        assertEquals("s-7", server.store().all("session_events").get(0).get("session_id").getAsString());
        String records = server.store().all("session_events").toString();
        assertTrue(records, records.contains("\"start\":1") && records.contains("\"stop\":1")
                && records.contains("\"tweets_loaded\":12"));
        waitFor(() -> stored().isEmpty());
        assertTrue(stored().isEmpty());
        assertTrue(new DatabaseHelper(RuntimeEnvironment.getApplication()).fetchTwitterFeedEvent().isEmpty());
    }

    private static java.util.List<ManageEvent.AudioAction> stored() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).fetchAudioActionEvent();
    }

    @Test
    public void theHundredAndFirstEventSendsTheHundredBefore() throws Exception {
        OlderAppHelpers.signIn(server, "hal@example.com");
        ManageEvent events = App.getInstance().getManageEvent();
        for (int i = 0; i < 100; i++) events.addEvent(new ManageEvent.AudioActionMute("s-8"));
        settle(1000);
        assertTrue(server.store().all("session_events").isEmpty());
        events.addEvent(new ManageEvent.AudioActionUnmute("s-8"));
        waitFor(() -> server.store().all("session_events").size() == 100);
        assertEquals(100, server.store().all("session_events").size());
        assertFalse(server.store().all("session_events").toString().contains("unmute"));
        waitFor(() -> !ManageEvent.isSending);
        // The event added while the batch was on its way waits for the next one.
        assertEquals(1, stored().size());
    }

    @Test
    public void eachSessionsEventsGoUnderItsOwnSession() throws Exception {
        OlderAppHelpers.signIn(server, "jo@example.com");
        App.getInstance().getManageEvent().addEvent(new ManageEvent.AudioActionStart("s-1"));
        App.getInstance().getManageEvent().addEvent(new ManageEvent.AudioActionStart("s-2"));
        fire(alarms().getNextScheduledAlarm());
        waitFor(() -> !ManageEvent.isSending);
        assertEquals(1, server.store().all("session_events").size());
        assertEquals("s-1", server.store().all("session_events").get(0).get("session_id").getAsString());
        assertEquals(1, stored().size());
    }

    @Test
    public void aRefusedBatchIsKeptForTheNextAlarm() throws Exception {
        App.getInstance().getManageEvent().addEvent(new ManageEvent.AudioActionStart("s-9"));
        fire(alarms().getNextScheduledAlarm());
        waitFor(() -> !ManageEvent.isSending);
        assertEquals(1, stored().size());

        OlderAppHelpers.signIn(server, "ida@example.com");
        App.getInstance().getManageEvent().addEvent(new ManageEvent.AudioActionStop("s-9"));
        fire(alarms().getNextScheduledAlarm());
        waitFor(() -> server.store().all("session_events").size() == 2);
        assertEquals(2, server.store().all("session_events").size());
    }
}
