package com.talvato.android.quinoa.lib.components.location;

import android.location.Location;
import android.location.LocationListener;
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
 * Creates {@link LocationEventItem}s from the updates of one LocationManager provider, as
 * LocationGpsEventProducer does for the gps provider.
 */
public class LocationProviderEventProducer implements ISensorEventProducer, LocationListener {
    private static final Tracer TRACER = new Tracer("LocationProviderEventProducer");

    private final List<ISensorEventCallback> mCallbacks = new ArrayList<>();
    private final QuinoaContext mQuinoaContext;
    private final AppContext mAppContext;
    private final String mProvider;
    private final SensorComponentType mComponentType;
    private final SensorEventType mEventType;
    private final String mName;
    private final long mMinTimeInterval;
    private final float mMinDistanceInterval;
    private boolean mStarted = false;

    public LocationProviderEventProducer(QuinoaContext quinoaContext, AppContext applicationContext, String provider,
                                         SensorComponentType componentType, SensorEventType eventType, String name,
                                         long minTimeInterval, float minDistanceInterval) {
        mQuinoaContext = quinoaContext;
        mAppContext = applicationContext;
        mProvider = provider;
        mComponentType = componentType;
        mEventType = eventType;
        mName = name;
        mMinTimeInterval = minTimeInterval;
        mMinDistanceInterval = minDistanceInterval;
    }

    @Override
    public void addCallback(ISensorEventCallback eventCallback) {
        mCallbacks.add(eventCallback);
    }

    @Override
    public void removeCallback(ISensorEventCallback eventCallback) {
        mCallbacks.remove(eventCallback);
    }

    @Override
    public AppContext getAppContext() {
        return mAppContext;
    }

    /**
     * The flag is set only after the request returns, so a failed request leaves it stopped.
     */
    @Override
    public void start(QuinoaContext quinoaContext) {
        if (mStarted) {
            return;
        }
        TRACER.trace("Starting " + mProvider + " provider with min time=" + mMinTimeInterval + ", min distance=" + mMinDistanceInterval);
        quinoaContext.getLocationManager().requestLocationUpdates(mProvider, mMinTimeInterval, mMinDistanceInterval, this);
        mStarted = true;
    }

    @Override
    public void stop(QuinoaContext quinoaContext) {
        if (!mStarted) {
            return;
        }
        quinoaContext.getLocationManager().removeUpdates(this);
        mStarted = false;
    }

    @Override
    public SensorComponentStatus getStatus() {
        return mStarted ? SensorComponentStatus.STARTED : SensorComponentStatus.STOPPED;
    }

    @Override
    public SensorComponentType getType() {
        return mComponentType;
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            ObfuscatedLocation obfuscatedLocation = PrivacyUtil.obfuscateLocation(mQuinoaContext, location);
            LocationEventItem locationEvent = new LocationEventItem(new Date(), mEventType, obfuscatedLocation,
                    mAppContext.getCorrelationId(), mAppContext.getParentCorrelationId(), mAppContext.getVisitId());
            for (ISensorEventCallback sensorEventCallback : mCallbacks) {
                sensorEventCallback.onEventOccured(this, locationEvent);
            }
        } catch (Exception e) {
            TRACER.traceError(e);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "LocationProviderEventProducer{" +
                "mProvider='" + mProvider + '\'' +
                ", mAppContext=" + mAppContext +
                ", mMinTimeInterval=" + mMinTimeInterval +
                ", mMinDistanceInterval=" + mMinDistanceInterval +
                ", mStarted=" + mStarted +
                '}';
    }
}
