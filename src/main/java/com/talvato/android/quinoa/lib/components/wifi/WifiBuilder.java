package com.talvato.android.quinoa.lib.components.wifi;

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
 * Builds a trigger that scans for Wi-Fi access points every "interval" ms.
 */
public class WifiBuilder implements ISensorComponentBuilder {

    @Override
    public ISensorEventProducer build(ConfigSection configSection, AppContext appContext, QuinoaContext quinoaContext) {
        long interval = SensorIntervalConfig.getRequiredInterval(configSection, "interval");

        PermissionChecker permissionChecker = new PermissionChecker(new PermissionUtils(), false);
        if (!permissionChecker.isAccessWifiStateGranted(quinoaContext.getContext())
                || !permissionChecker.isChangeWifiStateGranted(quinoaContext.getContext())) {
            throw new UnableToBuildSensorProducerException("Wi-Fi state permissions are required for this component");
        }
        if (quinoaContext.getWifiManager() == null) {
            throw new UnableToBuildSensorProducerException("Wi-Fi is not supported by the device");
        }

        return new FixedIntervalComponentTrigger(appContext, quinoaContext, new WifiTriggerComponent(appContext), interval);
    }
}
