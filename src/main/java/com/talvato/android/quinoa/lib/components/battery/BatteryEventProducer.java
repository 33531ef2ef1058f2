package com.talvato.android.quinoa.lib.components.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.GenericEventProducer;
import com.talvato.android.quinoa.lib.components.SensorComponentType;
import com.talvato.android.quinoa.lib.components.SensorEventType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reports power connected and disconnected, battery low and battery okay as they happen, each with
 * the battery level of that moment.
 */
public class BatteryEventProducer extends GenericEventProducer {

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBatteryEvent(context, intent.getAction());
        }
    };

    public BatteryEventProducer(AppContext appContext) {
        super(appContext);
    }

    @Override
    protected void onStart(QuinoaContext quinoaContext) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        quinoaContext.registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onStop(QuinoaContext quinoaContext) {
        quinoaContext.unregisterReceiver(mReceiver);
    }

    private void onBatteryEvent(Context context, String action) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("action", action);
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            values.put("level", String.valueOf(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)));
            values.put("scale", String.valueOf(battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1)));
        }
        dispatch(SensorEventType.BATTERY_EVENT, values);
    }

    @Override
    public SensorComponentType getType() {
        return SensorComponentType.BATTERY_EVENT;
    }

    @Override
    public String getName() {
        return "BatteryEvent";
    }
}
