package com.talvato.android.quinoa.lib.components.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.GenericEventProducer;
import com.talvato.android.quinoa.lib.components.ISensorComponentTrigger;
import com.talvato.android.quinoa.lib.components.SensorComponentType;
import com.talvato.android.quinoa.lib.components.SensorEventType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each trigger starts a Bluetooth discovery, cancelled after the scan time; every device found
 * becomes one event with its address, name, signal strength (dBm) and device class. Nothing is
 * searched while Bluetooth is off.
 */
@SuppressWarnings("MissingPermission")
public class BluetoothTriggerComponent extends GenericEventProducer implements ISensorComponentTrigger {

    private static final Tracer TRACER = new Tracer("BluetoothTriggerComponent");

    private final BluetoothAdapter mBluetoothAdapter;
    private final long mScanTimeMs;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mCancelDiscovery = new Runnable() {
        @Override
        public void run() {
            try {
                mBluetoothAdapter.cancelDiscovery();
            } catch (Exception e) {
                TRACER.traceError(e);
            }
        }
    };

    private final BroadcastReceiver mDeviceFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null || !isStarted()) {
                return;
            }
            try {
                BluetoothClass bluetoothClass = intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS);
                Map<String, String> values = new LinkedHashMap<>();
                values.put("address", device.getAddress());
                values.put("name", intent.getStringExtra(BluetoothDevice.EXTRA_NAME));
                values.put("rssi", String.valueOf(intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE)));
                values.put("device_class", bluetoothClass != null ? String.valueOf(bluetoothClass.getDeviceClass()) : null);
                dispatch(SensorEventType.BLUETOOTH, values);
            } catch (Exception e) {
                TRACER.traceError(e);
            }
        }
    };

    public BluetoothTriggerComponent(AppContext appContext, BluetoothAdapter bluetoothAdapter, long scanTimeMs) {
        super(appContext);
        mBluetoothAdapter = bluetoothAdapter;
        mScanTimeMs = scanTimeMs;
    }

    @Override
    protected void onStart(QuinoaContext quinoaContext) {
        quinoaContext.registerReceiver(mDeviceFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
    }

    @Override
    protected void onStop(QuinoaContext quinoaContext) {
        mHandler.removeCallbacks(mCancelDiscovery);
        mCancelDiscovery.run();
        quinoaContext.unregisterReceiver(mDeviceFoundReceiver);
    }

    @Override
    public void trigger(QuinoaContext quinoaContext) {
        if (!isStarted() || !mBluetoothAdapter.isEnabled()) {
            return;
        }
        if (mBluetoothAdapter.startDiscovery()) {
            mHandler.removeCallbacks(mCancelDiscovery);
            mHandler.postDelayed(mCancelDiscovery, mScanTimeMs);
        }
    }

    @Override
    public SensorComponentType getType() {
        return SensorComponentType.BLUETOOTH;
    }

    @Override
    public String getName() {
        return "Bluetooth";
    }
}
