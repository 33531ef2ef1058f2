package com.talvato.android.quinoa.lib.components;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.HandlerThread;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.helpers.TimeIntervalHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Listens to one device sensor on its own handler thread. Each reading that passes the interval
 * check becomes a GenericEventItem holding the first values of the reading under the given names,
 * the fixed values, the accuracy and the sensor time.
 */
public class GenericSensorEventProducer extends GenericEventProducer implements SensorEventListener {

    private final SensorComponentType mComponentType;
    private final SensorEventType mEventType;
    private final int mSensorType;
    private final String mName;
    private final String[] mValueNames;
    private final Map<String, String> mFixedValues;
    private final int mRateUs;
    private final SensorTimestampConverter mTimestampConverter;
    private final TimeIntervalHelper mTimeIntervalHelper;
    private Handler mHandler;

    public GenericSensorEventProducer(AppContext appContext, SensorComponentType componentType,
                                      SensorEventType eventType, int sensorType, String name,
                                      String[] valueNames, Map<String, String> fixedValues, int rateUs,
                                      SensorTimestampConverter timestampConverter,
                                      TimeIntervalHelper timeIntervalHelper) {
        super(appContext);
        mComponentType = componentType;
        mEventType = eventType;
        mSensorType = sensorType;
        mName = name;
        mValueNames = valueNames;
        mFixedValues = fixedValues;
        mRateUs = rateUs;
        mTimestampConverter = timestampConverter;
        mTimeIntervalHelper = timeIntervalHelper;
    }

    @Override
    protected void onStart(QuinoaContext quinoaContext) {
        SensorHelper sensorHelper = quinoaContext.getSensorHelper();
        HandlerThread handlerThread = new HandlerThread(mName);
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
        sensorHelper.registerListener(this, sensorHelper.getSensor(mSensorType), mRateUs, mHandler);
    }

    @Override
    protected void onStop(QuinoaContext quinoaContext) {
        SensorHelper sensorHelper = quinoaContext.getSensorHelper();
        sensorHelper.unregisterListener(this, sensorHelper.getSensor(mSensorType));
        if (mHandler != null) {
            mHandler.getLooper().quit();
            mHandler = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!mTimeIntervalHelper.hasPassed()) {
            return;
        }
        SensorEventWrapper reading = SensorEventWrapper.createSensorEventWrapper(event, mTimestampConverter);
        Map<String, String> values = new LinkedHashMap<>();
        float[] readingValues = reading.getValues();
        for (int i = 0; i < mValueNames.length && i < readingValues.length; i++) {
            values.put(mValueNames[i], Float.toString(readingValues[i]));
        }
        values.putAll(mFixedValues);
        values.put("accuracy", String.valueOf(reading.getAccuracy()));
        values.put("sensor_time", String.valueOf(reading.getSensorTimeInMillis()));
        dispatch(mEventType, values);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public SensorComponentType getType() {
        return mComponentType;
    }

    @Override
    public String getName() {
        return mName;
    }
}
