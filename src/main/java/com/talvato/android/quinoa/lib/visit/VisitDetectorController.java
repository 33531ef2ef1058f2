/*
 * Takes the visit detector section of a sensor configuration, validates it, and pushes its values
 * into a VisitDetector. startVisitDetector uses the VISIT_DETECTOR section from the settings, or a
 * built-in default section when there are no settings or no such section. It reads nine long
 * values and stops, with a traced error and the detector untouched, at the first one that is
 * absent. With a complete set, it either starts a stopped detector or, for a running one, applies
 * the values and re-arms its location-update alarm. It does the latter only when a value or the
 * config id differs from what the detector holds, or when a restart is forced.
 */
package com.talvato.android.quinoa.lib.visit;

import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigSection;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;

import java.util.HashMap;
import java.util.Map;

public class VisitDetectorController {

    /**
     * Keys inside the configuration section. They are separate from the preference keys the
     * configurator uses to persist the same settings.
     */
    static final String INTERVAL_STATIONARY = "intervalStationary";
    static final String INTERVAL_MOVING = "intervalMoving";
    static final String MOVING_THRESHOLD = "movingThreshold";
    static final String STOPPED_MOVING_THRESHOLD = "stoppedMovingThreshold";
    public static final String LOC_REQUEST_EXPIRATION_MS = "locRequestExpirationMs";
    public static final String LOC_REQUEST_INTERVAL_MS = "locRequestIntervalMs";
    public static final String MAX_ACCURACY_TRAVEL_MS = "maxAccuracyTravelM";
    public static final String MAX_ACCURACY_STATIONARY_MS = "maxAccuracyStationaryM";
    public static final String NO_LOCATION_RESET_TIME_MS = "noLocationResetTimeMs";


    /**
     * Tracer tagged with this class's simple name.
     */
    private Tracer mTracer = new Tracer(VisitDetectorController.class.getSimpleName());

    private VisitDetector mVisitDetector;


    public VisitDetectorController(VisitDetector visitDetector) {
        mVisitDetector = visitDetector;
    }

    /**
     * Each Long read below must be non-null. A missing key, including one missing from the default
     * map, ends the call early without starting or changing the detector.
     */
    public void startVisitDetector(SensorConfigSettings sensorConfigSettings, boolean forceRestart) {
        GeneralConfigSection vdSection = null;
        // With null settings there is no section to look up, so the default section is built
        // below.
        if (sensorConfigSettings != null) {
            vdSection = sensorConfigSettings.getGeneralSections().get(GeneralConfigType.VISIT_DETECTOR.toString());
        }
        if (vdSection == null) {
            mTracer.trace("Using default config values for Visit Detector");
            vdSection = buildDefaultVisitDetectorSection();
        }
        Long vdIntervalStationary = vdSection.getLongValue(INTERVAL_STATIONARY);
        if (vdIntervalStationary == null) {
            mTracer.traceError(
                    new RuntimeException("intervalStationary must be present in order to start Visit Detector"));
            return;
        }

        Long vdIntervalMoving = vdSection.getLongValue(INTERVAL_MOVING);
        if (vdIntervalMoving == null) {
            mTracer.traceError(
                    new RuntimeException("intervalMoving must be present in order to start Visit Detector"));
            return;
        }

        Long vdMovingThreshold = vdSection.getLongValue(MOVING_THRESHOLD);
        if (vdMovingThreshold == null) {
            mTracer.traceError(
                    new RuntimeException("movingThreshold must be present in order to start Visit Detector"));
            return;
        }

        Long vdStoppedMovingThreshold = vdSection.getLongValue(STOPPED_MOVING_THRESHOLD);
        if (vdStoppedMovingThreshold == null) {
            mTracer.traceError(
                    new RuntimeException("movingThreshold must be present in order to start Visit Detector"));
            return;
        }

        Long vdLocRequestExpirationMs = vdSection.getLongValue(LOC_REQUEST_EXPIRATION_MS);
        if (vdLocRequestExpirationMs == null) {
            mTracer.traceError(
                    new RuntimeException("locRequestExpirationMs must be present in order to start Visit " +
                            "Detector"));
            return;
        }

        Long vdLocRequestIntervalMs = vdSection.getLongValue(LOC_REQUEST_INTERVAL_MS);
        if (vdLocRequestIntervalMs == null) {
            mTracer.traceError(
                    new RuntimeException("locRequestIntervalMs must be present in order to start Visit " +
                            "Detector"));
            return;
        }

        Long vdMaxAccuracyTravelMs = vdSection.getLongValue(MAX_ACCURACY_TRAVEL_MS);
        if (vdMaxAccuracyTravelMs == null) {
            mTracer.traceError(
                    new RuntimeException("maxAccuracyTravelM must be present in order to start Visit " +
                            "Detector"));
            return;
        }

        Long vdMaxAccuracyStationaryMs = vdSection.getLongValue(MAX_ACCURACY_STATIONARY_MS);
        if (vdMaxAccuracyStationaryMs == null) {
            mTracer.traceError(
                    new RuntimeException("maxAccuracyStationaryM must be present in order to start Visit " +
                            "Detector"));
            return;
        }

        Long vdNoLocationResetTimeMs = vdSection.getLongValue(NO_LOCATION_RESET_TIME_MS);
        if (vdNoLocationResetTimeMs == null) {
            mTracer.traceError(
                    new RuntimeException("noLocationResetTimeMs must be present in order to start Visit " +
                            "Detector"));
            return;
        }

        // Without settings the config id is -1, which matches the configurator's default for an
        // unsaved id.
        int configId;
        if (sensorConfigSettings != null) {
            configId = sensorConfigSettings.getConfigId();
        } else {
            configId = -1;
        }

        // start or update Visit Detector
        if (mVisitDetector.isStarted()) {
            mTracer.trace("Attempt to update/restart already started Visit Detector");
            // A running detector is left alone unless at least one value differs or forceRestart
            // is true. Re-sending an identical config is therefore a no-op apart from tracing.
            if (haveConfigValuesChanged(vdIntervalStationary, vdIntervalMoving, vdMovingThreshold,
                vdStoppedMovingThreshold, vdLocRequestExpirationMs, vdLocRequestIntervalMs,
                vdMaxAccuracyTravelMs, vdMaxAccuracyStationaryMs, vdNoLocationResetTimeMs, configId) || forceRestart) {
                String msg = forceRestart ? "Force restarting Visit Detector" : "Updating Visit Detector with new " +
                    "configuration values";
                mTracer.trace(msg);
                updateConfigValues(vdIntervalStationary, vdIntervalMoving, vdMovingThreshold,
                    vdStoppedMovingThreshold, vdLocRequestExpirationMs, vdLocRequestIntervalMs,
                    vdMaxAccuracyTravelMs, vdMaxAccuracyStationaryMs, vdNoLocationResetTimeMs, configId);

                // The new values are already set on the detector at this point, so re-arming the
                // alarm happens after the update.
                mVisitDetector.setLocationUpdatesAlarm();
            }
        } else {
            mTracer.trace("Starting Visit Detector");
            // For a detector that is not running, the setters run first, so the detector already
            // holds every value when start() is called.
            updateConfigValues(vdIntervalStationary, vdIntervalMoving, vdMovingThreshold, vdStoppedMovingThreshold,
                vdLocRequestExpirationMs, vdLocRequestIntervalMs, vdMaxAccuracyTravelMs,
                vdMaxAccuracyStationaryMs, vdNoLocationResetTimeMs, configId);
            mVisitDetector.start();
        }
    }

    /**
     * The two thresholds arrive as longs and are widened to float, so they are compared as floats
     * against the detector's getters. All other values are compared as longs, and the config id as
     * an int.
     */
    private boolean haveConfigValuesChanged(long vdIntervalStationary, long vdIntervalMoving,
                                            float vdMovingThreshold, float vdStoppedMovingThreshold,
                                            long vdLocRequestExpirationMs, long vdLocRequestIntervalMs,
                                            long vdMaxAccuracyTravelMs, long vdMaxAccuracyStationaryMs,
                                            long vdNoLocationResetTimeMs, int configId) {
        return mVisitDetector.getIntervalStationary() != vdIntervalStationary ||
                mVisitDetector.getIntervalMoving() != vdIntervalMoving ||
                mVisitDetector.getMovingThreshold() != vdMovingThreshold ||
                mVisitDetector.getStoppedMovingThreshold() != vdStoppedMovingThreshold ||
                mVisitDetector.getLocRequestExpirationMs() != vdLocRequestExpirationMs ||
                mVisitDetector.getLocRequestIntervalMs() != vdLocRequestIntervalMs ||
                mVisitDetector.getMaxAccuracyTravelMs() != vdMaxAccuracyTravelMs ||
                mVisitDetector.getMaxAccuracyStationaryMs() != vdMaxAccuracyStationaryMs ||
                mVisitDetector.getNoLocationResetTimeMs() != vdNoLocationResetTimeMs ||
                mVisitDetector.getConfigId() != configId;
    }

    /**
     * Copies all ten values onto the detector in a fixed order. It does not start, stop or re-arm
     * anything itself.
     */
    private void updateConfigValues(long vdIntervalStationary, long vdIntervalMoving, long vdMovingThreshold,
                                    long vdStoppedMovingThreshold, long vdLocRequestExpirationMs,
                                    long vdLocRequestIntervalMs, long vdMaxAccuracyTravelMs,
                                    long vdMaxAccuracyStationaryMs, long vdNoLocationResetTimeMs, int configId) {
        mVisitDetector.setIntervalStationary(vdIntervalStationary);
        mVisitDetector.setIntervalMoving(vdIntervalMoving);
        mVisitDetector.setMovingThreshold(vdMovingThreshold);
        mVisitDetector.setStoppedMovingThreshold(vdStoppedMovingThreshold);
        mVisitDetector.setLocRequestExpirationMs(vdLocRequestExpirationMs);
        mVisitDetector.setLocRequestIntervalMs(vdLocRequestIntervalMs);
        mVisitDetector.setMaxAccuracyTravelMs(vdMaxAccuracyTravelMs);
        mVisitDetector.setMaxAccuracyStationaryMs(vdMaxAccuracyStationaryMs);
        mVisitDetector.setNoLocationResetTimeMs(vdNoLocationResetTimeMs);
        mVisitDetector.setConfigId(configId);
    }

    /**
     * The values are boxed as Double in a plain map, mirroring a parsed config, and every key read
     * by startVisitDetector is present. The thresholds and accuracies use literal defaults, while
     * the intervals and timings use VisitDetector's constants.
     */
    private GeneralConfigSection buildDefaultVisitDetectorSection() {
        Map<String, Object> defaultConfig = new HashMap<>();
        defaultConfig.put(INTERVAL_STATIONARY,
                (double) VisitDetector.DEFAULT_INTERVAL_STATIONARY);
        defaultConfig.put(INTERVAL_MOVING, (double) VisitDetector.DEFAULT_INTERVAL_MOVING);
        defaultConfig.put(MOVING_THRESHOLD, 500.0);
        defaultConfig.put(STOPPED_MOVING_THRESHOLD, 200.0);
        defaultConfig.put(LOC_REQUEST_EXPIRATION_MS, (double) VisitDetector.DEFAULT_LOC_REQUEST_EXPIRATION_MS);
        defaultConfig.put(LOC_REQUEST_INTERVAL_MS, (double) VisitDetector.DEFAULT_LOC_REQUEST_INTERVAL_MS);
        defaultConfig.put(MAX_ACCURACY_TRAVEL_MS, 200.0);
        defaultConfig.put(MAX_ACCURACY_STATIONARY_MS, 200.0);
        defaultConfig.put(NO_LOCATION_RESET_TIME_MS, (double) VisitDetector.DEFAULT_NO_LOCATION_RESET_TIME_MS);
        return new GeneralConfigSection(GeneralConfigType.VISIT_DETECTOR, defaultConfig);
    }
}
