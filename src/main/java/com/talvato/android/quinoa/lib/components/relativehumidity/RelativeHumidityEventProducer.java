/*
 * Listens to the humidity sensor on its own HandlerThread and forwards throttled readings to
 * registered callbacks as RelativeHumidityEventItem objects. start registers the listener at
 * mRateUs and creates the handler lazily, and stop unregisters and quits that handler's looper.
 * Both are guarded by mIsStarted, so repeating either call does nothing. onSensorChanged drops
 * readings until the TimeIntervalHelper reports that the interval has passed, then stamps each
 * item with the current date and the AppContext correlation ids and visit id.
 */
package com.talvato.android.quinoa.lib.components.relativehumidity;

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

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RelativeHumidityEventProducer implements ISensorEventProducer, SensorEventListener
{

	/**
	 * Copy-on-write, so callbacks added or removed from another thread never disturb the iteration
	 * in onSensorChanged. Adding one callback twice delivers each event to it twice, and each
	 * remove drops a single occurrence.
	 */
	private final List<ISensorEventCallback> mEventCallbacks = new CopyOnWriteArrayList<>();
	private final AppContext mAppContext;
	/**
	 * Created by getHandler on start and set back to null by stopHandler, so a start after a stop
	 * gets a new thread.
	 */
	private Handler mHandler;
	private SensorTimestampConverter mTimestampConverter;
	private TimeIntervalHelper mTimeIntervalHelper;
	private final int mRateUs;
	private boolean mIsStarted;

	public RelativeHumidityEventProducer(final AppContext appContext, final int rateUs,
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
		// Returning early on a second start avoids registering the listener twice and spawning a
		// second thread.
		if (mIsStarted)
		{
			return;
		}
		mIsStarted = true;
		SensorHelper sensorHelper = context.getSensorHelper();
		// Supplying the handler makes sensor events arrive on the dedicated thread instead of the
		// caller's thread.
		sensorHelper.registerListener(this, sensorHelper.getRelativeHumidity(), mRateUs, getHandler());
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
		// Unregistering comes before stopHandler, so no new events are delivered toward a looper
		// that is being quit.
		sensorHelper.unregisterListener(this, sensorHelper.getRelativeHumidity());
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
		return SensorComponentType.RELATIVE_HUMIDITY;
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
		// hasPassed is consulted once per sensor event. When it returns false, the reading is
		// dropped for every callback, not just one.
		if (!mTimeIntervalHelper.hasPassed())
		{
			return;
		}
		for (ISensorEventCallback callback : mEventCallbacks)
		{
			// The wrapper and item are rebuilt inside the loop, so each callback receives its own
			// instance, and nothing is built when no callbacks are registered. new Date() is also
			// taken per callback, so items from one reading can carry slightly different dates.
			final SensorEventWrapper wrapper = SensorEventWrapper.createSensorEventWrapper(event, mTimestampConverter);
			callback.onEventOccured(
					this, new RelativeHumidityEventItem(wrapper, new Date(), mAppContext.getCorrelationId(),
							mAppContext.getParentCorrelationId(), mAppContext.getVisitId()));
		}
	}

	/**
	 * Left empty: accuracy changes are not tracked here, and each item takes its accuracy from the
	 * event it wraps.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{

	}

	@Override
	public String getName()
	{
		return "RelativeHumidity";
	}

	private Handler getHandler()
	{
		if (mHandler == null)
		{
			// The thread must be started before getLooper is called, so that its looper exists to
			// back the Handler.
			final HandlerThread gyroscopeThread = new HandlerThread("RelativeHumidity");
			gyroscopeThread.start();
			mHandler = new Handler(gyroscopeThread.getLooper());
		}
		return mHandler;
	}

	private void stopHandler()
	{
		if (mHandler != null)
		{
			// Quitting the looper discards messages not yet handled and lets the thread finish.
			// Clearing the field makes the next getHandler build a fresh thread.
			mHandler.getLooper().quit();
			mHandler = null;
		}
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder("RelativeHumidityEventProducer{");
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
	 * Exposes the rate and the throttle helper passed in by the builder so tests can check them.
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
