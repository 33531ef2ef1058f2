/*
 * Streams accelerometer readings to registered callbacks: start registers this object with the
 * SensorHelper on a lazily created handler thread, and every reading is wrapped with the timestamp
 * converter into an AccelerometerEventItem stamped with wall-clock time and the app context's
 * current correlation ids and visit id. A started flag makes repeated start or stop calls return
 * early, and stop unregisters the listener and then quits the handler's looper. Callbacks sit in a
 * copy-on-write list, so they can be added or removed from any thread while the sensor thread
 * iterates over them.
 */
package com.talvato.android.quinoa.lib.components.accelerometer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ISensorEventCallback;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorComponentStatus;
import com.talvato.android.quinoa.lib.components.SensorComponentType;
import com.talvato.android.quinoa.lib.components.SensorEventWrapper;
import com.talvato.android.quinoa.lib.components.SensorHelper;
import com.talvato.android.quinoa.lib.components.SensorTimestampConverter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implementation of ISensorEventProducer which wraps the required hardware Accelerometer sensor.
 * <br>
 * Sensor events are delivered to the registered ISensorEventCallback instances.
 */
public class AccelerometerEventProducer implements ISensorEventProducer, SensorEventListener {

	/**
	 * Copy-on-write gives onSensorChanged a snapshot to iterate, so callbacks added or removed
	 * during dispatch take effect from the next reading.
	 */
	private final List<ISensorEventCallback> mEventCallbacks = new CopyOnWriteArrayList<>();
	private final AppContext mAppContext;
	/**
	 * Sampling period in microseconds, handed straight to registerListener on each start.
	 */
	private final int mRateUs;

	/**
	 * Tracks whether the listener is registered; getStatus reports it and start and stop use it to
	 * return early.
	 */
	private boolean mIsStarted;
	private Handler mHandler;
    private SensorTimestampConverter mTimestampConverter;

    public AccelerometerEventProducer(AppContext appContext, int rateUs, SensorTimestampConverter timestampConverter) {
        mAppContext = appContext;
        mRateUs = rateUs;
        mTimestampConverter = timestampConverter;
    }

	@Override
	public void addCallback(ISensorEventCallback eventCallback) {
		mEventCallbacks.add(eventCallback);
	}

	@Override
	public void removeCallback(ISensorEventCallback eventCallback) {
		mEventCallbacks.remove(eventCallback);
	}

	@Override
	public void start(QuinoaContext quinoaContext) {
		if (mIsStarted) {
			return; // already started
		}

		mIsStarted = true;
        SensorHelper sensorHelper = quinoaContext.getSensorHelper();
		// Passing the handler makes the sensor framework deliver onSensorChanged on the dedicated
		// thread, not on the caller's thread.
		sensorHelper.registerListener(this, sensorHelper.getAccelerometer(), mRateUs, getHandler());
	}

	@Override
	public void stop(QuinoaContext quinoaContext) {
		if (!mIsStarted) {
			return; // already stopped
		}

		mIsStarted = false;
        SensorHelper sensorHelper = quinoaContext.getSensorHelper();
        // The listener is unregistered before the looper is quit, so the sensor framework stops
        // targeting this handler before its thread ends.
        sensorHelper.unregisterListener(this, sensorHelper.getAccelerometer());

		stopHandler();
	}

	@Override
	public SensorComponentStatus getStatus() {
		return mIsStarted ? SensorComponentStatus.STARTED : SensorComponentStatus.STOPPED;
	}

	@Override
	public SensorComponentType getType() {
		return SensorComponentType.ACCELEROMETER;
	}

	@Override
	public AppContext getAppContext() {
		return mAppContext;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		for (ISensorEventCallback callback : mEventCallbacks) {
            // The wrapper and item are built inside the loop, so each callback gets its own item
            // with its own currentTimeMillis value; with two callbacks one reading yields two
            // items, and with none the reading is dropped.
            SensorEventWrapper sensorEvent = SensorEventWrapper.createSensorEventWrapper(event, mTimestampConverter);
			callback.onEventOccurred(this, new AccelerometerEventItem(sensorEvent, System.currentTimeMillis(),
                    mAppContext.getCorrelationId(), mAppContext.getParentCorrelationId(), mAppContext.getVisitId()));
		}
	}

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Creates a thread named "Accelerometer" on first use and reuses it until stopHandler clears
     * the field.
     */
    private Handler getHandler() {
		if (mHandler == null) {
			HandlerThread handlerThread = new HandlerThread("Accelerometer");
			handlerThread.start();		
			mHandler = new Handler(handlerThread.getLooper());
		}

		return mHandler;
	}

	private void stopHandler() {
		// Does nothing when no handler was created, so stop before any start is harmless.
		if (mHandler != null) {
			mHandler.getLooper().quit();
			// a quit looper cannot be reused, so the next start creates a new one
			mHandler = null;
		}
	}

    @Override
    public String toString() {
        return "AccelerometerEventProducer{" +
                "mEventCallbacks=" + mEventCallbacks +
                ", mAppContext=" + mAppContext +
                ", mRateUs=" + mRateUs +
                ", mIsStarted=" + mIsStarted +
                ", mHandler=" + mHandler +
                ", mTimestampConverter=" + mTimestampConverter +
                '}';
    }

    /**
     * Can be used to determine the sensor rate this instance was set up with
     * @return the sensor rate in microseconds
     */
    @VisibleForTesting
    int getSensorInterval() {
        return mRateUs;
    }

    @Override
    public String getName() {
        // Fixed display name for this producer.
        return "Accelerometer";
    }
}
