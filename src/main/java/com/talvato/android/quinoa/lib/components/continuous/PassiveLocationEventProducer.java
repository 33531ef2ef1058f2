package com.talvato.android.quinoa.lib.components.continuous;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ContinuousConfigSection;
import com.talvato.android.quinoa.lib.components.ContinuousEventProducer;
import com.talvato.android.quinoa.lib.components.ISensorEventCallback;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.components.location.LocationEventItem;
import com.talvato.android.quinoa.lib.helpers.PrivacyUtil;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records every fix the passive provider hands out (the fixes other apps asked for), no more
 * often than minTimeInterval ms and minDistanceInterval m apart.
 */
public class PassiveLocationEventProducer implements ContinuousEventProducer, LocationListener {

    private static final Tracer TRACER = new Tracer("PassiveLocationEventProducer");

    private final List<ISensorEventCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private final QuinoaContext mQuinoaContext;
    private AppContext mAppContext;
    private long mMinTimeInterval;
    private float mMinDistanceInterval;
    private boolean mStarted;

    public PassiveLocationEventProducer(QuinoaContext quinoaContext, AppContext appContext,
                                        long minTimeInterval, float minDistanceInterval) {
        mQuinoaContext = quinoaContext;
        mAppContext = appContext;
        mMinTimeInterval = minTimeInterval;
        mMinDistanceInterval = minDistanceInterval;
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
    public void start(QuinoaContext quinoaContext) {
        if (mStarted) {
            return;
        }
        quinoaContext.getLocationManager().requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                mMinTimeInterval, mMinDistanceInterval, this, Looper.getMainLooper());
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
    public AppContext getAppContext() {
        return mAppContext;
    }

    @Override
    public void setAppContext(AppContext appContext) {
        mAppContext = appContext;
    }

    @Override
    public boolean haveConfigValuesChanged(ContinuousConfigSection configSection) {
        Long minTimeInterval = configSection.getLongValue("minTimeInterval");
        Float minDistanceInterval = configSection.getFloatValue("minDistanceInterval");
        return minTimeInterval == null || minDistanceInterval == null
                || minTimeInterval != mMinTimeInterval || Float.compare(minDistanceInterval, mMinDistanceInterval) != 0;
    }

    /**
     * Missing values keep the ones in use.
     */
    @Override
    public void updateConfigValues(ContinuousConfigSection configSection) {
        Long minTimeInterval = configSection.getLongValue("minTimeInterval");
        Float minDistanceInterval = configSection.getFloatValue("minDistanceInterval");
        if (minTimeInterval != null) {
            mMinTimeInterval = minTimeInterval;
        }
        if (minDistanceInterval != null) {
            mMinDistanceInterval = minDistanceInterval;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            LocationEventItem eventItem = new LocationEventItem(new Date(), SensorEventType.PASSIVE_LOCATION_CHANGED,
                    PrivacyUtil.obfuscateLocation(mQuinoaContext, location), mAppContext.getCorrelationId(),
                    mAppContext.getParentCorrelationId(), mAppContext.getVisitId());
            for (ISensorEventCallback callback : mCallbacks) {
                callback.onEventOccured(this, eventItem);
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
        return "PassiveLocation";
    }

    @Override
    public String toString() {
        return "PassiveLocationEventProducer{" +
                "mAppContext=" + mAppContext +
                ", mMinTimeInterval=" + mMinTimeInterval +
                ", mMinDistanceInterval=" + mMinDistanceInterval +
                ", mStarted=" + mStarted +
                '}';
    }
}
