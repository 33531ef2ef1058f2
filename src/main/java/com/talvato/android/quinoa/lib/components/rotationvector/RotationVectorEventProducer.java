package com.talvato.android.quinoa.lib.components.rotationvector;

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
import com.talvato.android.quinoa.lib.helpers.TimeIntervalHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers for the rotation vector sensor on a dedicated HandlerThread and passes throttled
 * readings to each registered callback as RotationVectorEventItem objects. start and stop toggle
 * mIsStarted and are no-ops when already in the requested state. start creates the thread lazily,
 * and stop unregisters before quitting the looper. Each delivered item carries
 * System.currentTimeMillis() and the AppContext correlation ids and visit id.
 */
public class RotationVectorEventProducer implements ISensorEventProducer, SensorEventListener
{
	/**
	 * A copy-on-write list lets callbacks be added or removed while the sensor thread iterates
	 * over a snapshot. Duplicate registrations receive duplicate events.
	 */
	private final List<ISensorEventCallback> mEventCallbacks = new CopyOnWriteArrayList<>();
	private final AppContext mAppContext;
	/**
	 * Null until the first start; stopHandler resets it to null so a later start creates a new
	 * thread.
	 */
	private Handler mHandler;
	private SensorTimestampConverter mTimestampConverter;
	private TimeIntervalHelper mTimeIntervalHelper;
	private final int mRateUs;
	private boolean mIsStarted;

	public RotationVectorEventProducer(final AppContext appContext, final int rateUs,
			final SensorTimestampConverter sensorTimestampConverter,
			final TimeIntervalHelper timeIntervalHelper)
	{
		super();
		mAppContext = appContext;
		mRateUs = rateUs;
		mTimestampConverter = sensorTimestampConverter;
		mTimeIntervalHelper = timeIntervalHelper;
	}

	@Override
	public void addCallback(ISensorEventCallback eventCallback)
	{
		mEventCallbacks.add(eventCallback);
	}

	@Override
	public void removeCallback(ISensorEventCallback eventCallback)
	{
		mEventCallbacks.remove(eventCallback);
	}

	@Override
	public void start(QuinoaContext context)
	{
		// Guards against a second registration and a second HandlerThread when start is repeated.
		if (mIsStarted)
		{
			return;
		}
		mIsStarted = true;
		SensorHelper sensorHelper = context.getSensorHelper();
		// The handler routes sensor callbacks onto the dedicated thread.
		sensorHelper.registerListener(this, sensorHelper.getRotationVector(), mRateUs, getHandler());
	}

	@Override
	public void stop(QuinoaContext context)
	{
		if (!mIsStarted)
		{
			return;
		}
		mIsStarted = false;
		SensorHelper sensorHelper = context.getSensorHelper();
		// The listener is removed before the looper quits, so no further events target the dying
		// thread.
		sensorHelper.unregisterListener(this, sensorHelper.getRotationVector());
		stopHandler();
	}

	@Override
	public SensorComponentStatus getStatus()
	{
		return mIsStarted ? SensorComponentStatus.STARTED : SensorComponentStatus.STOPPED;
	}

	@Override
	public SensorComponentType getType()
	{
		return SensorComponentType.ROTATION_VECTOR;
	}

	@Override
	public AppContext getAppContext()
	{
		return mAppContext;
	}


	// SensorEventListener
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// The throttle is checked once per event. A reading that arrives too early is discarded
		// for all callbacks.
		if (!mTimeIntervalHelper.hasPassed())
		{
			return;
		}
		for (ISensorEventCallback callback : mEventCallbacks)
		{
			// A new wrapper and item are made per callback, so callbacks never share an instance.
			// The event time is read per callback, so items from one reading may differ by a few
			// milliseconds.
			final SensorEventWrapper wrapper = SensorEventWrapper.createSensorEventWrapper(event, mTimestampConverter);
			callback.onEventOccurred(
					this, new RotationVectorEventItem(wrapper, System.currentTimeMillis(),
							mAppContext.getCorrelationId(), mAppContext.getParentCorrelationId(),
							mAppContext.getVisitId()));
		}
	}

	/**
	 * Accuracy changes are ignored by this producer.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{

	}

	@Override
	public String getName()
	{
		return "RotationVector";
	}

	private Handler getHandler()
	{
		if (mHandler == null)
		{
			// The thread is started before its looper is fetched; otherwise getLooper would have
			// no looper to return.
			final HandlerThread gyroscopeThread = new HandlerThread("RotationVector");
			gyroscopeThread.start();
			mHandler = new Handler(gyroscopeThread.getLooper());
		}
		return mHandler;
	}

	private void stopHandler()
	{
		if (mHandler != null)
		{
			// quit drops pending messages and ends the thread. The field is cleared so a restart
			// builds a new one.
			mHandler.getLooper().quit();
			mHandler = null;
		}
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder("RotationVectorEventProducer{");
		sb.append("mEventCallbacks=").append(mEventCallbacks);
		sb.append(", mAppContext=").append(mAppContext);
		sb.append(", mHandler=").append(mHandler);
		sb.append(", mTimestampConverter=").append(mTimestampConverter);
		sb.append(", mTimeIntervalHelper=").append(mTimeIntervalHelper);
		sb.append(", mRateUs=").append(mRateUs);
		sb.append(", mIsStarted=").append(mIsStarted);
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Test hooks returning the rate and throttle helper supplied at construction.
	 */
	@VisibleForTesting
	int getSensorInterval()
	{
		return mRateUs;
	}

	@VisibleForTesting
	TimeIntervalHelper getTimeIntervalHelper()
	{
		return mTimeIntervalHelper;
	}
}
