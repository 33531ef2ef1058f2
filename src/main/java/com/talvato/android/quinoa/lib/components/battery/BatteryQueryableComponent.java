package com.talvato.android.quinoa.lib.components.battery;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.GenericEventItem;
import com.talvato.android.quinoa.lib.components.ISensorComponentQueryable;
import com.talvato.android.quinoa.lib.components.SensorComponentStatus;
import com.talvato.android.quinoa.lib.components.SensorComponentType;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.events.IEventItem;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the last battery broadcast on each query: level and scale, charging status, power source,
 * health, temperature (tenths of a degree Celsius) and voltage (mV).
 */
public class BatteryQueryableComponent implements ISensorComponentQueryable {

    private final AppContext mAppContext;
    private boolean mIsStarted;

    public BatteryQueryableComponent(AppContext appContext) {
        mAppContext = appContext;
    }

    /**
     * Null when the system has no battery broadcast to give.
     */
    @Override
    public IEventItem query(QuinoaContext quinoaContext) {
        Intent battery = quinoaContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return null;
        }
        Map<String, String> values = new LinkedHashMap<>();
        values.put("level", String.valueOf(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)));
        values.put("scale", String.valueOf(battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1)));
        values.put("status", String.valueOf(battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1)));
        values.put("plugged", String.valueOf(battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)));
        values.put("health", String.valueOf(battery.getIntExtra(BatteryManager.EXTRA_HEALTH, -1)));
        values.put("temperature", String.valueOf(battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)));
        values.put("voltage", String.valueOf(battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1)));
        values.put("correlation_id", mAppContext.getCorrelationId());
        values.put("parent_correlation_id", mAppContext.getParentCorrelationId());
        values.put("visit_id", String.valueOf(mAppContext.getVisitId()));
        return new GenericEventItem(new Date(), SensorEventType.BATTERY_INFO, values);
    }

    @Override
    public AppContext getAppContext() {
        return mAppContext;
    }

    @Override
    public void start(QuinoaContext quinoaContext) {
        mIsStarted = true;
    }

    @Override
    public void stop(QuinoaContext quinoaContext) {
        mIsStarted = false;
    }

    @Override
    public SensorComponentStatus getStatus() {
        return mIsStarted ? SensorComponentStatus.STARTED : SensorComponentStatus.STOPPED;
    }

    @Override
    public SensorComponentType getType() {
        return SensorComponentType.BATTERY;
    }

    @Override
    public String getName() {
        return "Battery";
    }
}
