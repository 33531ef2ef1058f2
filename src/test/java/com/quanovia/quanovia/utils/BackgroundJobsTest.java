package com.quanovia.quanovia.utils;

import android.app.Activity;


import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.preference.PowerPreference;
import com.quanovia.quanovia.AppTest;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.authentication.AuthenticationActivity;
import com.quanovia.quanovia.authentication.AuthenticationFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.UUID;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What runs without a screen of its own: analytics events, the device id, background and resume. */
public class BackgroundJobsTest extends AppTest {

    /** A28: the app reports going to the background and coming back; the screens log their events. */
    @Test
    public void analyticsAndBackgroundResume() throws Exception {
        List<String> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents();
        events.clear();

        ActivityController<? extends Activity> app = launch();
        settle(1000);
        assertTrue(events.toString(), events.contains("app_resume"));
        assertTrue(events.toString(), events.contains("welcome_screen"));

        events.clear();
        app.pause().stop();
        settle(1000);
        assertTrue(events.toString(), events.contains("app_background"));
        events.clear();
        app.start().resume();
        settle(1000);
        assertTrue(events.toString(), events.contains("app_resume"));
    }

    /** A28: without an advertising id the device id is a stored UUID, which try now sends to the server. */
    @Test
    public void deviceId() throws Exception {
        // A new process has fetched no device id yet.
        java.lang.reflect.Field fetched = DeviceIdFetcher.class.getDeclaredField("lastFetchedDeviceId");
        fetched.setAccessible(true);
        fetched.set(DeviceIdFetcher.INSTANCE, "");
        AuthenticationActivity activity = (AuthenticationActivity) launch().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AuthenticationFragment);
        activity.findViewById(R.id.txt_trial).performClick();
        waitFor(() -> com.quanovia.quanovia.data.prefs.Prefs.isTryNowMode());

        String stored = PowerPreference.getDefaultFile().getString("adId");
        assertEquals(stored, UUID.fromString(stored).toString());
        assertEquals(stored, DeviceIdFetcher.getDeviceId());
        JsonObject trial = server.store().byId("users", TokenUtils.INSTANCE.getUserId());
        assertEquals(stored, Store.string(trial, "device_id"));
    }
}
