/*
 * Delivers location updates from Android's GPS provider as LocationEventItem events to the
 * registered callbacks. start registers this object as a LocationListener with the stored minimum
 * time and distance, and stop removes it. The LocationManager then calls onLocationChanged, which
 * passes the location through PrivacyUtil and hands one shared item to every callback. mStarted
 * keeps a repeated start or stop from registering or removing twice. The status, enabled and
 * disabled provider callbacks do nothing.
 */
package com.talvato.android.quinoa.lib.components.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ISensorEventCallback;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorComponentStatus;
import com.talvato.android.quinoa.lib.components.SensorComponentType;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.helpers.PrivacyUtil;
import com.talvato.android.quinoa.lib.obfuscation.ObfuscatedLocation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sensor producer that creates {@link LocationEventItem}s out of obtained location information using the gps location provider.
 */
public class LocationGpsEventProducer implements ISensorEventProducer, LocationListener {
    private static final Tracer TRACER = new Tracer("LocationGpsComponent");

    /**
     * A boxed Boolean unboxed in each check; it starts as false and is only toggled, so it is
     * never null.
     */
    private Boolean mStarted = false;

    /**
     * A plain ArrayList, so callbacks must not be added or removed while onLocationChanged is
     * iterating it, or the loop raises ConcurrentModificationException.
     */
    private final List<ISensorEventCallback> mCallbacks = new ArrayList<>();
    private final QuinoaContext mQuinoaContext;
    private final AppContext mAppContext;
    /**
     * Unboxed into requestLocationUpdates as the minimum milliseconds between updates;
     * mMinDistanceInterval is the minimum distance in meters.
     */
    private final Long mMinTimeInterval;
    private final Float mMinDistanceInterval;

    public LocationGpsEventProducer(QuinoaContext quinoaContext, AppContext applicationContext, Long minTimeInterval, Float minDistanceInterval) {
        this.mQuinoaContext = quinoaContext;
        this.mAppContext = applicationContext;
        this.mMinTimeInterval = minTimeInterval;
        this.mMinDistanceInterval = minDistanceInterval;
    }

    /* (non-Javadoc)
     * @see com.talvato.android.quinoa.lib.components.ISensorEventProducer#addCallback(com.talvato.android.quinoa.lib.components.ISensorEventCallback)
     */
    @Override
    public void addCallback(ISensorEventCallback eventCallback) {
        mCallbacks.add(eventCallback);
    }

    /* (non-Javadoc)
     * @see com.talvato.android.quinoa.lib.components.ISensorEventProducer#removeCallback(com.talvato.android.quinoa.lib.components.ISensorEventCallback)
     */
    @Override
    public void removeCallback(ISensorEventCallback eventCallback) {
        mCallbacks.remove(eventCallback);
    }

    /* (non-Javadoc)
     * @see com.talvato.android.quinoa.lib.components.ISensorEventProducer#getAppContext()
     */
    @Override
    public AppContext getAppContext() {
        return mAppContext;
    }

    /* (non-Javadoc)
     * @see com.talvato.android.quinoa.lib.components.ISensorEventProducer#start(com.talvato.android.quinoa.lib.QuinoaContext)
     */
    @Override
    public void start(QuinoaContext quinoaContext) {
        if (mStarted) {
            return;
        }

        TRACER.trace("Starting Location Network component with min time=" + mMinTimeInterval + ", min distance=" + mMinDistanceInterval);
        LocationManager locationManager = quinoaContext.getLocationManager();
        // This overload delivers listener callbacks on the calling thread's Looper, so start must
        // be called from a thread that has one.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mMinTimeInterval, mMinDistanceInterval, this);

        // After the guard above this always sets the flag to true, and only once
        // requestLocationUpdates has returned, so a throwing call leaves the producer stopped.
        mStarted = !mStarted;
    }

    /* (non-Javadoc)
     * @see com.talvato.android.quinoa.lib.components.ISensorEventProducer#stop(com.talvato.android.quinoa.lib.QuinoaContext)
     */
    @Override
    public void stop(QuinoaContext quinoaContext) {
        if (!mStarted) {
            return;
        }

        TRACER.trace("Stopping");
        LocationManager locationManager = quinoaContext.getLocationManager();
        // removeUpdates drops this listener from every provider it was registered with.
        locationManager.removeUpdates(this);

        // After the guard above this always sets the flag to false.
        mStarted = !mStarted;
    }

    /* (non-Javadoc)
     * @see com.talvato.android.quinoa.lib.components.ISensorEventProducer#getStatus()
     */
    @Override
    public SensorComponentStatus getStatus() {
        if (mStarted) {
            return SensorComponentStatus.STARTED;
        }
        return SensorComponentStatus.STOPPED;
    }
    
    /* (non-Javadoc)
     * @see com.talvato.android.quinoa.lib.components.ISensorEventProducer#getType()
     */
    @Override
    public SensorComponentType getType() {
        return SensorComponentType.LOCATION_GPS_PROVIDER;
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // location.toString is called inside the try, so a null location is caught below
            // rather than thrown back to the LocationManager.
            TRACER.trace("Received location update from gps provider=" + location.toString());

            ObfuscatedLocation obfuscatedLocation = obfuscateLocation(location);

            // Unlike the fused producer, one item is built per update, and the same instance goes
            // to every callback.
            LocationEventItem locationEvent = new LocationEventItem(new Date(), SensorEventType.GPS_LOCATION_CHANGED, obfuscatedLocation, mAppContext.getCorrelationId(), mAppContext.getParentCorrelationId(), mAppContext.getVisitId());
    
            for (ISensorEventCallback sensorEventCallback : mCallbacks) {
                sensorEventCallback.onEventOccured(this, locationEvent);
            }
        } catch (Exception e) {
            // An exception from any step or callback is traced and not rethrown; callbacks later
            // in the list miss this update.
            TRACER.traceError(e);
        }
    }

    /* (non-Javadoc)
     * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    /* (non-Javadoc)
     * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
     */
    @Override
    public void onProviderEnabled(String s) {

    }

    /* (non-Javadoc)
     * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
     */
    @Override
    public void onProviderDisabled(String s) {

    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "LocationGpsEventProducer{" +
                "mCallbacks=" + mCallbacks +
                ", mQuinoaContext=" + mQuinoaContext +
                ", mAppContext=" + mAppContext +
                ", mMinTimeInterval=" + mMinTimeInterval +
                ", mMinDistanceInterval=" + mMinDistanceInterval +
                ", mStarted=" + mStarted +
                '}';
    }

    /**
     * Protected hook delegating to PrivacyUtil with the QuinoaContext given at construction, not
     * the one passed to start.
     */
    protected ObfuscatedLocation obfuscateLocation(Location location) {
        return PrivacyUtil.obfuscateLocation(mQuinoaContext, location);
    }
    
    /* (non-Javadoc)
     * @see com.talvato.android.quinoa.lib.components.ISensorEventProducer#getName()
     */
    @Override
    public String getName() {
        return "GpsProvider";
    }
}
