package com.talvato.android.quinoa.lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloadService;
import com.talvato.android.quinoa.lib.errors.upload.ErrorUploadingService;
import com.talvato.android.quinoa.lib.events.uploader.EventUploadingService;
import com.talvato.android.quinoa.lib.notifications.NotificationCheckerReceiver;
import com.talvato.android.quinoa.lib.notifications.NotificationEventUploaderService;
import com.talvato.android.quinoa.lib.notifications.NotificationEventsCheckerReceiver;
import com.talvato.android.quinoa.lib.visit.VisitDetectorBuilder;
import com.talvato.android.quinoa.lib.visitannotator.VisitAnnotatorService;
import com.talvato.android.quinoa.lib.visitannotator.demographic.DemographicData;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C4: the bundled sensor and visit collection SDK, started and driven as a host app and the device do. */
public class Sense360JobsTest extends QuinoaHostTest {

    /** Starts the SDK and lets the device run its first config download. */
    private void startWithConfig() throws Exception {
        assertEquals(0, Sense360.start(app));
        runServices();
        assertTrue(runTask(ConfigDownloadService.class, ConfigDownloadService.TAG));
        await(ContinuousEventsService::isRunning);
    }

    private List<JsonObject> uploaded(int eventType) {
        return server.store().all("quinoa_events").stream()
                .filter(event -> event.get("event_type").getAsInt() == eventType).collect(Collectors.toList());
    }

    private static Location fix(String provider, double latitude, double longitude, long time) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(20);
        fix.setTime(time);
        return fix;
    }

    @Test
    public void startDownloadsTheConfigAndUploadsWhatItRecorded() throws Exception {
        startWithConfig();

        JsonObject device = server.store().all("quinoa_devices").get(0);
        assertEquals(userId(), device.get("user_id").getAsString());
        assertEquals("false", device.get("stop").getAsString());
        // The visit detector runs with the config's stationary interval.
        assertEquals(600_000L, VisitDetectorBuilder.build(new QuinoaContext(app)).getIntervalStationary());

        assertTrue(runTask(EventUploadingService.class, EventUploadingService.TAG));
        JsonObject started = uploaded(3007).get(0);
        assertEquals("Visit detector started", started.getAsJsonObject("details").get("msg").getAsString());
        assertEquals(userId(), started.get("uploaded_by").getAsString());
    }

    /**
     * The user id guard's alarm asks the apps that hold the SDK's permission (this one) for their
     * ids; another app neither hears it nor slips in an older id.
     */
    @Test
    public void theUserIdGuardAsksOnlyAppsHoldingItsPermission() throws Exception {
        startWithConfig();
        String own = userId();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        boolean[] heard = {false};
        app.createPackageContext(other.packageName, 0).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard[0] = true;
                Bundle ids = getResultExtras(true);
                ids.putStringArrayList(UserIdResultReceiver.EXTRA_USER_IDS, new ArrayList<>(List.of("other@example.com")));
                ids.putStringArrayList(UserIdResultReceiver.EXTRA_USER_ID_TIMESTAMPS, new ArrayList<>(List.of("1")));
            }
        }, new IntentFilter(UserIdRequestReceiver.ACTION_GET_USER_ID), Context.RECEIVER_EXPORTED);

        assertTrue(fire(UserIdGuardReceiver.class, null));
        settle(100);
        assertFalse(heard[0]);
        assertEquals(own, userId());
    }

    @Test
    public void optOutStopsCollectionUntilOptIn() throws Exception {
        startWithConfig();
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(
                fix(LocationManager.PASSIVE_PROVIDER, 40.7486, -73.9855, System.currentTimeMillis()));
        settle(10);

        Sense360.userOptOut(app);
        runServices();
        assertTrue(Sense360.isUserOptedOut(app));
        assertFalse(ContinuousEventsService.isRunning());
        assertFalse(fire(ConfigDownloadService.class, ConfigDownloadService.TAG));
        assertEquals(3, Sense360.start(app));
        // What was collected before stays, written out, for the next upload.
        waitFor(() -> !eventLines("continuous_events").isEmpty());
        assertTrue(eventLines("continuous_events").get(0).contains("\"event_type\":5,"));

        assertEquals(0, Sense360.userOptIn(app));
        assertFalse(Sense360.isUserOptedOut(app));
        runServices();
        assertTrue(ContinuousEventsService.isRunning());
    }

    @Test
    public void aStopAfterTravelIsAnnotatedWithSensorsAndUploaded() throws Exception {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        Sense360.passDemographicData(app, new DemographicData("female", 34, 1990, "single", 52000, "other"));
        startWithConfig();

        // Fixes as Play services' fused location hands them to the visit detector.
        long now = System.currentTimeMillis();
        QuinoaContext quinoa = new QuinoaContext(app);
        VisitDetectorBuilder.build(quinoa).processLocation(fix("fused", 41.8300, -87.6800, now - 1_200_000));
        VisitDetectorBuilder.build(quinoa).processLocation(fix("fused", 41.8826, -87.6233, now - 600_000));
        VisitDetectorBuilder.build(quinoa).processLocation(fix("fused", 41.8827, -87.6234, now));
        runServices();

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_LIGHT), new float[]{320f}).setTimestamp(System.nanoTime()).build());
        settle(60_000);
        runServices();

        assertTrue(runTask(VisitAnnotatorService.class, VisitAnnotatorService.TAG));
        assertTrue(runTask(EventUploadingService.class, EventUploadingService.TAG));

        JsonObject arrival = uploaded(14).get(0).getAsJsonObject("details");
        assertEquals("arrival", arrival.get("type").getAsString());
        String visit = arrival.get("correlation_id").getAsString();
        JsonObject demographic = uploaded(538).get(0).getAsJsonObject("details");
        assertEquals("female", demographic.get("gender").getAsString());
        assertEquals(visit, demographic.get("correlation_id").getAsString());
        assertEquals("Chicago", uploaded(537).get(0).getAsJsonObject("details").get("city").getAsString());
        assertEquals(320.0, uploaded(15).get(0).getAsJsonObject("details").get("illuminance").getAsDouble(), 0.01);
    }

    @Test
    public void theConfigsSurveyIsShownAndItsClickReported() throws Exception {
        startWithConfig();
        assertTrue(fire(NotificationCheckerReceiver.class, null));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Two minutes for us?", shadowOf(shown).getContentTitle().toString());

        shown.contentIntent.send();
        runServices();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals("https://survey.quanovia.example/s/7?user_id=" + userId() + "&app_id=com.quanovia.quanovia&p=2",
                browser.getDataString());

        assertTrue(fire(NotificationEventsCheckerReceiver.class, null));
        assertTrue(runTask(NotificationEventUploaderService.class, null));
        assertTrue(runTask(NotificationEventUploaderService.class, null));
        assertEquals(2, server.store().all("quinoa_notification_events").size());
        // Answered: the next config no longer offers it, and nothing is shown again.
        assertTrue(runTask(ConfigDownloadService.class, ConfigDownloadService.TAG));
        notifications.cancelAll();
        assertTrue(fire(NotificationCheckerReceiver.class, null));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void errorsGoToTheUrlOfTheConfig() throws Exception {
        startWithConfig();
        // The next download meets the component this SDK version does not know again, and now
        // the stored config says to record errors.
        assertTrue(runTask(ConfigDownloadService.class, ConfigDownloadService.TAG));
        assertTrue(runTask(ErrorUploadingService.class, ErrorUploadingService.TAG));

        JsonObject report = server.store().all("quinoa_errors").get(0);
        assertEquals(userId(), report.get("user_id").getAsString());
        assertTrue(report.getAsJsonObject("error").toString().contains("Missing SensorComponentType for WIFI_RTT"));
    }
}
