package com.talvato.android.quinoa.lib.components.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.GenericEventProducer;
import com.talvato.android.quinoa.lib.components.ISensorComponentTrigger;
import com.talvato.android.quinoa.lib.components.SensorComponentType;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.helpers.PrivacyUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each trigger asks for a Wi-Fi scan. Every access point of the results becomes one event: its
 * hashed SSID, BSSID, signal level (dBm), frequency (MHz) and whether the device is connected
 * to it.
 */
public class WifiTriggerComponent extends GenericEventProducer implements ISensorComponentTrigger {

    private static final Tracer TRACER = new Tracer("WifiTriggerComponent");

    private QuinoaContext mQuinoaContext;

    private final BroadcastReceiver mScanResultsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                onScanResults();
            } catch (Exception e) {
                TRACER.traceError(e);
            }
        }
    };

    public WifiTriggerComponent(AppContext appContext) {
        super(appContext);
    }

    @Override
    protected void onStart(QuinoaContext quinoaContext) {
        mQuinoaContext = quinoaContext;
        quinoaContext.registerReceiver(mScanResultsReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    @Override
    protected void onStop(QuinoaContext quinoaContext) {
        quinoaContext.unregisterReceiver(mScanResultsReceiver);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void trigger(QuinoaContext quinoaContext) {
        if (isStarted()) {
            quinoaContext.getWifiManager().startScan();
        }
    }

    private void onScanResults() {
        if (!isStarted()) {
            return;
        }
        WifiManager wifiManager = mQuinoaContext.getWifiManager();
        WifiInfo connection = wifiManager.getConnectionInfo();
        String connectedBssid = connection != null ? connection.getBSSID() : null;
        List<ScanResult> scanResults = wifiManager.getScanResults();
        for (ScanResult scanResult : scanResults) {
            Map<String, String> values = new LinkedHashMap<>();
            values.put("ssid", PrivacyUtil.obfuscateWifiSSID(scanResult.SSID != null ? scanResult.SSID : ""));
            values.put("bssid", scanResult.BSSID);
            values.put("level", String.valueOf(scanResult.level));
            values.put("frequency", String.valueOf(scanResult.frequency));
            values.put("connected", String.valueOf(scanResult.BSSID != null && scanResult.BSSID.equals(connectedBssid)));
            dispatch(SensorEventType.WIFI_CHANGED, values);
        }
    }

    @Override
    public SensorComponentType getType() {
        return SensorComponentType.WIFI;
    }

    @Override
    public String getName() {
        return "Wifi";
    }
}
