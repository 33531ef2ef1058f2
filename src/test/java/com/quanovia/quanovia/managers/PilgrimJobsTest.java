package com.quanovia.quanovia.managers;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.ixtaren.api.types.Venue;
import com.quanovia.quanovia.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * C5: the visit SDK (com.ixtaren) as the app drives it through PilgrimManager, on a device without
 * Google Play services (the platform's location providers answer). PilgrimManager and the SDK live
 * once per process: no earlier test of the run may have started them.
 */
public class PilgrimJobsTest extends AppTest {

    @Test
    public void afterLocationPermissionAStopReportsItsVenue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PilgrimManager.getInstance().startPilgrimSdk();
        settle(1000);
        assertTrue(server.store().all("pilgrim_visits").isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        PilgrimManager.getInstance().onPermissionLocationGranted();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7486);
        here.setLongitude(-73.9855);
        here.setAccuracy(15);
        waitFor(() -> {
            here.setTime(System.currentTimeMillis());
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
            return PilgrimManager.getInstance().getCurrentVenue() != null;
        });

        Venue venue = PilgrimManager.getInstance().getCurrentVenue();
        assertEquals("Midtown Sports Bar", venue.getName());
        JsonObject visit = server.store().all("pilgrim_visits").get(0);
        assertEquals("venue-1", visit.get("venue_id").getAsString());
        assertNotNull(visit.get("install_id"));
    }
}
