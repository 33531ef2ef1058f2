/*
 * Turns platform GPS status callbacks into GpsStatusEventItem objects for registered callbacks.
 * start adds this object as a GpsStatus listener on the LocationManager and sets isStarted; stop
 * removes it and clears the flag. Each platform callback is dropped unless the producer is started
 * and the TimeIntervalHelper reports that the interval has passed. Otherwise the current status is
 * fetched from the LocationManager of the context given at construction, wrapped, and handed to
 * every callback in turn.
 */
package com.talvato.android.quinoa.lib.components.gpsStatus;

import android.location.GpsStatus;
import android.location.LocationManager;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ISensorEventCallback;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorComponentStatus;
import com.talvato.android.quinoa.lib.components.SensorComponentType;
import com.talvato.android.quinoa.lib.helpers.TimeIntervalHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GpsStatusEventProducer implements ISensorEventProducer, GpsStatus.Listener {

    private static final Tracer TRACER = new Tracer("GpsStatusEventProducer");

    private final AppContext mAppContext;
    /**
     * Callbacks are delivered in registration order. A callback added twice is called twice, and
     * remove drops only its first occurrence.
     */
    private final List<ISensorEventCallback> mCallbacks;
    private final QuinoaContext mQuinoaContext;
    private final TimeIntervalHelper mTimeIntervalHelper;
    /**
     * This flag is the only gate on delivery. Platform callbacks that arrive after stop are
     * ignored by onGpsStatusChanged.
     */
    private boolean isStarted = false;

    public GpsStatusEventProducer(AppContext appContext,
                                  QuinoaContext quinoaContext,
                                  TimeIntervalHelper timeIntervalHelper) {
        mAppContext = appContext;
        mCallbacks = new ArrayList<>();
        mQuinoaContext = quinoaContext;
        mTimeIntervalHelper = timeIntervalHelper;
    }

    @Override
    public void addCallback(ISensorEventCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    public void removeCallback(ISensorEventCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public AppContext getAppContext() {
        return mAppContext;
    }

    @Override
    public void start(QuinoaContext quinoaContext) {
        TRACER.trace("start");

        // start and stop use the context passed to them, while status lookups use the
        // mQuinoaContext held from the constructor.
        LocationManager locationManager = quinoaContext.getLocationManager();
        locationManager.addGpsStatusListener(this);
        isStarted = true;
    }

    @Override
    public void stop(QuinoaContext quinoaContext) {
        TRACER.trace("stop");

        LocationManager locationManager = quinoaContext.getLocationManager();
        locationManager.removeGpsStatusListener(this);
        isStarted = false;
    }

    @Override
    public SensorComponentStatus getStatus() {
        return isStarted ? SensorComponentStatus.STARTED : SensorComponentStatus.STOPPED;
    }

    @Override
    public SensorComponentType getType() {
        return SensorComponentType.GPS_STATUS;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // Because && short-circuits, the interval helper is only consulted while the producer is
        // started.
        if (isStarted && mTimeIntervalHelper.hasPassed()) {
            onGpsStatusChanged(event, mQuinoaContext);
        }
    }

    private void onGpsStatusChanged(int event, QuinoaContext context) {
        LocationManager locationManager = context.getLocationManager();
        // Passing null to getGpsStatus makes the platform return a newly allocated GpsStatus
        // instead of refilling an existing one.
        GpsStatusWrapper status = new GpsStatusWrapper(locationManager.getGpsStatus(null));
        onGpsStatusChanged(event, status);
    }

    /**
     * This overload takes an already wrapped status, so the platform lookup above can be bypassed
     * by subclasses.
     */
    protected void onGpsStatusChanged(int event, GpsStatusWrapper status) {
        // Building the item reads the satellites and the AppContext ids once per event, before any
        // callback runs.
        try {
            GpsStatusEventItem item = new GpsStatusEventItem(new Date(),
                    status,
                    event,
                    mAppContext.getCorrelationId(),
                    mAppContext.getParentCorrelationId(),
                    mAppContext.getVisitId());
            TRACER.trace("gps status changed");
            for (ISensorEventCallback callback : mCallbacks) {
                callback.onEventOccured(this, item);
            }
        }
        catch (Exception ex) {
            // An exception from building the item or from any callback is traced, and delivery of
            // this event to the remaining callbacks stops.
            TRACER.traceError(ex);
        }
    }

    @Override
    public String toString() {
        return "GpsStatusEventProducer{" +
                "mAppContext=" + mAppContext +
                ", mCallbacks=" + mCallbacks +
                ", mQuinoaContext=" + mQuinoaContext +
                ", mTimeIntervalHelper=" + mTimeIntervalHelper +
                ", isStarted=" + isStarted +
                '}';
    }

    @Override
    public String getName() {
        return "Gps Status";
    }

    /**
     * This accessor exposes the throttle helper so tests in the package can inspect it.
     */
    @VisibleForTesting
    TimeIntervalHelper getTimeIntervalHelper() {
        return mTimeIntervalHelper;
    }
}
