/*
 * Delivers location updates from the Google Fused Location Provider as LocationEventItem events to
 * the registered callbacks. start adds this producer to LocationIntentService's static callback
 * list. It then asks an ILocationClientHandler to monitor with the configured LocationRequest,
 * routing updates to an Intent built for LocationIntentService. stop reverses both steps, using an
 * Intent built the same way. Each update arrives through onLocationUpdate, is passed through
 * PrivacyUtil, and is wrapped in a separate item per callback. The protected start and stop
 * overloads take the location client handler as a parameter; the public methods obtain one from
 * SenseGoogleApiFactory.
 */
package com.talvato.android.quinoa.lib.components.location;

import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;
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
import com.talvato.android.quinoa.lib.playservices.SenseGoogleApiFactory;
import com.talvato.android.quinoa.lib.playservices.location.ILocationClientHandler;
import com.talvato.android.quinoa.lib.playservices.location.ILocationIntentServiceCallback;
import com.talvato.android.quinoa.lib.playservices.location.LocationIntentService;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sensor producer that creates {@link LocationEventItem}s out of obtained location information using Google Fused Location Provider
 */
public class FusedLocationEventProducer implements ISensorEventProducer, ILocationIntentServiceCallback {
    private static final Tracer TRACER = new Tracer("FusedLocationEventProducer");

    /**
     * Copy-on-write, so onLocationUpdate can iterate while callbacks are added or removed on
     * another thread.
     */
    private final List<ISensorEventCallback> mEventCallbacks = new CopyOnWriteArrayList<>();
    
    private final QuinoaContext mQuinoaContext;
    private final AppContext mAppContext;
    private final LocationRequest mLocationRequest;

    private boolean mIsStarted = false;

    public FusedLocationEventProducer(QuinoaContext quinoaContext, AppContext applicationContext, LocationRequest locationRequest) {
        this.mQuinoaContext = quinoaContext;
        this.mAppContext = applicationContext;
        this.mLocationRequest = locationRequest;
    }

    /* (non-Javadoc)
     * @see com.talvato.android.quinoa.lib.components.ISensorEventProducer#addCallback(com.talvato.android.quinoa.lib.components.ISensorEventCallback)
     */
    @Override
    public void addCallback(ISensorEventCallback eventCallback) {
        mEventCallbacks.add(eventCallback);
    }

    /* (non-Javadoc)
     * @see com.talvato.android.quinoa.lib.components.ISensorEventProducer#removeCallback(com.talvato.android.quinoa.lib.components.ISensorEventCallback)
     */
    @Override
    public void removeCallback(ISensorEventCallback eventCallback) {
        mEventCallbacks.remove(eventCallback);
    }

    /* (non-Javadoc)
     * @see com.talvato.android.quinoa.lib.components.ISensorEventProducer#start(com.talvato.android.quinoa.lib.QuinoaContext)
     */
    @Override
    public void start(QuinoaContext applicationContext) {
        // A new SenseGoogleApiFactory is created on every call, and no handler is kept between
        // start and stop.
        start(applicationContext, new SenseGoogleApiFactory().getLocationClientHandler(applicationContext));
    }

    /* (non-Javadoc)
     * @see com.talvato.android.quinoa.lib.components.ISensorEventProducer#stop(com.talvato.android.quinoa.lib.QuinoaContext)
     */
    @Override
    public void stop(QuinoaContext applicationContext) {
        stop(applicationContext, new SenseGoogleApiFactory().getLocationClientHandler(applicationContext));
    }


    /* (non-Javadoc)
     * @see com.talvato.android.quinoa.lib.components.ISensorEventProducer#getStatus()
     */
    @Override
    public SensorComponentStatus getStatus() {
        return mIsStarted ? SensorComponentStatus.STARTED : SensorComponentStatus.STOPPED;
    }

    @Override
    public SensorComponentType getType() {
        return SensorComponentType.FUSED_LOCATION;
    }

    protected void start(QuinoaContext quinoaContext, ILocationClientHandler locationClientHandler) {
        if (mIsStarted) {
            return;
        }
        mIsStarted = true;
        TRACER.trace("start");
        // The callback is registered before monitoring begins, so the first update reaching
        // LocationIntentService already finds this producer in its list.
        LocationIntentService.addCallback(this);
        locationClientHandler.startMonitoringLocation(mLocationRequest, buildLocationIntent(quinoaContext));
    }


    private Intent buildLocationIntent(QuinoaContext quinoaContext) {
        // Start and stop each build their own Intent for the LocationIntentService class rather
        // than keeping one; stop relies on the rebuilt Intent targeting the same service.
        return quinoaContext.createIntent(LocationIntentService.class);
    }

    protected void stop(QuinoaContext quinoaContext, ILocationClientHandler locationClientHandler) {
        if (!mIsStarted) {
            return;
        }
        mIsStarted = false;

        // Removed from the service's callback list before monitoring stops, so updates that still
        // reach the service afterwards are not forwarded here.
        LocationIntentService.removeCallback(this);

        locationClientHandler.stopMonitoringLocation(buildLocationIntent(quinoaContext));

        TRACER.trace("stop");
    }

    /* (non-Javadoc)
     * @see com.talvato.android.quinoa.lib.components.ISensorEventProducer#getAppContext()
     */
    @Override
    public AppContext getAppContext() {
        return mAppContext;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "FusedLocationEventProducer{" +
                "mQuinoaContext=" + mQuinoaContext +
                ", mAppContext=" + mAppContext +
                ", mEventCallbacks=" + mEventCallbacks +
                ", mLocationRequest=" + mLocationRequest +
                ", mIsStarted=" + mIsStarted +
                '}';
    }
    
    /* (non-Javadoc)
     * @see com.talvato.android.quinoa.lib.components.ISensorEventProducer#getName()
     */
    @Override
    public String getName() {
        return "Fused Location Provider";
    }

    @Override
    public void onLocationUpdate(Location location) {
        try {
            TRACER.trace("Got Location Update");
            ObfuscatedLocation obfuscatedLocation = obfuscateLocation(location);
    
            for (ISensorEventCallback sensorEventCallback : mEventCallbacks) {
                // Create a new location event for every callback
                sensorEventCallback.onEventOccured(
                        this,
                        new LocationEventItem(
                                new Date(),
                                SensorEventType.FUSED_LOCATION,
                                obfuscatedLocation,
                                mAppContext.getCorrelationId(),
                                mAppContext.getParentCorrelationId(),
                                mAppContext.getVisitId()));
            }
        } catch (Exception e) {
            TRACER.traceError(e);
        }
    }

    /**
     * Protected hook that delegates to PrivacyUtil with the QuinoaContext given at construction,
     * not the one passed to start.
     */
    protected ObfuscatedLocation obfuscateLocation(Location location) {
        return PrivacyUtil.obfuscateLocation(mQuinoaContext, location);
    }
}
