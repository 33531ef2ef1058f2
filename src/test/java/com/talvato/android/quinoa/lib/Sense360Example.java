package com.talvato.android.quinoa.lib;

import com.talvato.android.quinoa.lib.configuration.ConfigDownloadService;
import com.talvato.android.quinoa.lib.visitannotator.demographic.DemographicData;

import org.junit.Test;

/**
 * Example of a host app of the bundled Sense360 SDK (com.talvato): the caller's part, run under
 * Robolectric on a device with Play services and location permission, against the replacement
 * server (QuinoaHostTest). It passes the user's demographic data, starts the SDK (which downloads
 * its config and starts collecting), opts the user out and back in, and prints what each call
 * answered. Run: mvn -B test -Dtest=Sense360Example -Dsurefire.failIfNoSpecifiedTests=false
 */
public class Sense360Example extends QuinoaHostTest {

    @Test
    public void run() throws Exception {
        Sense360.passDemographicData(app, new DemographicData("female", 34, 1990, "single", 52000, "other"));
        System.out.println("Sense360.start: " + Sense360.start(app) + " (0 = started)");
        runServices();
        fire(ConfigDownloadService.class, ConfigDownloadService.TAG);
        await(ContinuousEventsService::isRunning);
        System.out.println("Config downloaded for user " + userId() + ", collecting: " + ContinuousEventsService.isRunning());

        Sense360.userOptOut(app);
        runServices();
        System.out.println("Sense360.userOptOut: opted out " + Sense360.isUserOptedOut(app)
                + ", collecting " + ContinuousEventsService.isRunning() + ", Sense360.start now: " + Sense360.start(app) + " (3 = opted out)");

        System.out.println("Sense360.userOptIn: " + Sense360.userOptIn(app));
        runServices();
        System.out.println("Opted out " + Sense360.isUserOptedOut(app) + ", collecting " + ContinuousEventsService.isRunning());
    }
}
