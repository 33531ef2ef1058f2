/*
 * Builds the GPS status producer from a config section. It reads the optional "interval" value and
 * turns a missing value into 0L. It rejects negative values and requires location permission on
 * the platform context. The interval then goes to a TimeIntervalHelper, which the producer
 * consults before each event.
 */
package com.talvato.android.quinoa.lib.components.gpsStatus;

import com.talvato.android.quinoa.lib.PermissionChecker;
import com.talvato.android.quinoa.lib.PermissionUtils;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ISensorComponentBuilder;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.UnableToBuildSensorProducerException;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;
import com.talvato.android.quinoa.lib.helpers.TimeIntervalHelper;

public class GpsStatusBuilder implements ISensorComponentBuilder {

    @Override
    public ISensorEventProducer build(ConfigSection section, AppContext appContext, QuinoaContext quinoaContext) {

        Long intervalMs = section.getLongValue("interval");

        // A missing key is not an error here, unlike in the gravity builder. Only a negative value
        // throws, so an explicit 0 is accepted.
        if (intervalMs == null) {
            intervalMs = 0L;
        } else if (intervalMs < 0) {
            throw new RuntimeException("interval must be greater than zero");
        }

        // The permission check comes after interval validation, so a bad interval is reported even
        // when permission is also missing.
        if (!getPermissionChecker().isLocationGranted(quinoaContext.getContext())) {
            throw new UnableToBuildSensorProducerException("Location permission is required for this component");
        }

        // intValue() narrows the long first, so an interval above Integer.MAX_VALUE wraps before
        // it reaches the helper.
        return new GpsStatusEventProducer(appContext, quinoaContext, new TimeIntervalHelper(intervalMs.intValue()));
    }

    /**
     * This is a package-private factory that can be overridden within the package. It creates a
     * new checker on every build call.
     */
    PermissionChecker getPermissionChecker() {
        return new PermissionChecker(new PermissionUtils(), false);
    }
}
