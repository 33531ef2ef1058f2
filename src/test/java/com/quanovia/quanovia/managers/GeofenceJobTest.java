package com.quanovia.quanovia.managers;

import android.Manifest;
import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.gson.JsonObject;
import com.quanovia.quanovia.AppTest;
import com.quanovia.quanovia.OlderAppHelpers;
import com.quanovia.quanovia.data.model.LegacyResult;
import com.quanovia.quanovia.streaming.WelrevikService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B10: leaving the venue's radius (remote config) stops the audio after the grace time. */
public class GeofenceJobTest extends AppTest {

    @After
    public void stopAudio() {
        if (AudioSessionManager.getInstance().isPlaying()) AudioSessionManager.getInstance().stopSync();
    }

    /** The app starts with geofencing on in remote config (the manager reads the flag when made). */
    private static GeofenceManager startWithGeofencing() throws Exception {
        OlderAppHelpers.remoteConfig("feature_use_geofencing", "true");
        Field instance = GeofenceManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        GeofenceManager.init();
        return GeofenceManager.Companion.getInstance();
    }

    /** Play services' fused provider reports a fix to the manager's location callback. */
    private static void fix(GeofenceManager geofence, double latitude, double longitude) throws Exception {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(20f);
        Field callback = GeofenceManager.class.getDeclaredField("locationCallback");
        callback.setAccessible(true);
        ((LocationCallback) callback.get(geofence)).onLocationResult(LocationResult.create(Collections.singletonList(location)));
    }

    private static String listen(String channelId) throws Exception {
        AtomicReference<LegacyResult<?>> result = new AtomicReference<>();
        AudioSessionManager.getInstance().syncAudioChannel(channelId, null, r -> {
            result.set(r);
            return kotlin.Unit.INSTANCE;
        });
        waitFor(() -> result.get() instanceof LegacyResult.Success);
        deliverServiceStarts();
        settle(500);
        return AudioSessionManager.getInstance().getSessionId();
    }

    @Test
    public void leavingTheRadiusStopsTheAudioAfterTheGraceTime() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        OlderAppHelpers.signIn(server, "geo@example.com");
        GeofenceManager geofence = startWithGeofencing();
        String sessionId = listen("101");
        assertTrue(AudioSessionManager.getInstance().isPlaying());

        fix(geofence, 40.7484, -73.9857);
        fix(geofence, 40.7510, -73.9857);   // about 290 m away: inside the 500 m limit
        settle(120_000);
        assertTrue(AudioSessionManager.getInstance().isPlaying());

        fix(geofence, 40.7600, -73.9857);   // about 1.3 km away
        settle(59_000);
        assertTrue(AudioSessionManager.getInstance().isPlaying());
        fix(geofence, 40.7490, -73.9857);   // back inside: the countdown stops
        settle(5_000);
        assertTrue(AudioSessionManager.getInstance().isPlaying());

        fix(geofence, 40.7600, -73.9857);
        settle(61_000);
        assertFalse(AudioSessionManager.getInstance().isPlaying());
        waitFor(() -> "stopped".equals(Store.string(server.store().byId("sessions", sessionId), "state")));
        JsonObject session = server.store().byId("sessions", sessionId);
        assertEquals("stopped", Store.string(session, "state"));
        assertFalse(session.get("user_stop").getAsBoolean());
    }

    /** A later session, started elsewhere, is measured from its own start and stopped in its turn. */
    @Test
    public void aLaterSessionElsewhereIsFencedFromItsOwnStart() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        OlderAppHelpers.signIn(server, "fen@example.com");
        GeofenceManager geofence = startWithGeofencing();
        listen("101");
        fix(geofence, 40.7484, -73.9857);
        fix(geofence, 40.7600, -73.9857);
        settle(61_000);
        assertFalse(AudioSessionManager.getInstance().isPlaying());

        listen("101");
        fix(geofence, 40.8000, -73.9857);   // about 5.7 km from the first session's start
        settle(120_000);
        assertTrue(AudioSessionManager.getInstance().isPlaying());
        fix(geofence, 40.8116, -73.9857);   // about 1.3 km from this one's
        settle(61_000);
        assertFalse(AudioSessionManager.getInstance().isPlaying());
    }
}
