package com.talvato.android.quinoa.lib.components.bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.talvato.android.quinoa.lib.PermissionChecker;
import com.talvato.android.quinoa.lib.PermissionUtils;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.FixedIntervalComponentTrigger;
import com.talvato.android.quinoa.lib.components.ISensorComponentBuilder;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorIntervalConfig;
import com.talvato.android.quinoa.lib.components.UnableToBuildSensorProducerException;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;

/**
 * Builds a trigger that looks for Bluetooth devices every "interval" ms, each search lasting
 * "scanTimeMs" (12 s, the platform's own inquiry time, when missing).
 */
public class BluetoothEventBuilder implements ISensorComponentBuilder {

    static final long DEFAULT_SCAN_TIME_MS = 12000L;

    @SuppressWarnings("deprecation")
    @Override
    public ISensorEventProducer build(ConfigSection configSection, AppContext appContext, QuinoaContext quinoaContext) {
        long interval = SensorIntervalConfig.getRequiredInterval(configSection, "interval");
        Long scanTimeMs = configSection.getLongValue("scanTimeMs");

        if (!new PermissionChecker(new PermissionUtils(), false).isBluetoothGranted(quinoaContext.getContext())) {
            throw new UnableToBuildSensorProducerException("Bluetooth permissions are required for this component");
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            throw new UnableToBuildSensorProducerException("Bluetooth is not supported by the device");
        }

        return new FixedIntervalComponentTrigger(appContext, quinoaContext,
                new BluetoothTriggerComponent(appContext, bluetoothAdapter,
                        scanTimeMs != null && scanTimeMs > 0 ? scanTimeMs : DEFAULT_SCAN_TIME_MS),
                interval);
    }
}
