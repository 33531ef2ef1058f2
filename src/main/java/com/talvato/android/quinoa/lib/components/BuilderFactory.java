/*
 * Maps a component type to a newly created builder for that component. Each call constructs a
 * fresh builder, so no instance is shared between callers. One overload takes sensor component
 * types and returns an ISensorComponentBuilder. The other takes continuous component types and
 * returns a ContinuousComponentBuilder. Both throw a RuntimeException naming the type when it has
 * no case.
 */
package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.components.accelerometer.AccelerometerEventBuilder;
import com.talvato.android.quinoa.lib.components.activity.ActivityEventBuilder;
import com.talvato.android.quinoa.lib.components.ambienttemperature.AmbientTemperatureEventBuilder;
import com.talvato.android.quinoa.lib.components.barometer.BarometerEventBuilder;
import com.talvato.android.quinoa.lib.components.battery.BatteryBuilder;
import com.talvato.android.quinoa.lib.components.battery.BatteryEventBuilder;
import com.talvato.android.quinoa.lib.components.bluetooth.BluetoothEventBuilder;
import com.talvato.android.quinoa.lib.components.continuous.PassiveLocationEventBuilder;
import com.talvato.android.quinoa.lib.components.deviceInfo.DeviceInfoBuilder;
import com.talvato.android.quinoa.lib.components.geomagneticfield.GeomagneticFieldEventBuilder;
import com.talvato.android.quinoa.lib.components.gpsStatus.GpsStatusBuilder;
import com.talvato.android.quinoa.lib.components.gravity.GravityEventBuilder;
import com.talvato.android.quinoa.lib.components.gyroscope.GyroscopeEventBuilder;
import com.talvato.android.quinoa.lib.components.light.LightEventBuilder;
import com.talvato.android.quinoa.lib.components.linearacceleration.LinearAccelerationEventBuilder;
import com.talvato.android.quinoa.lib.components.location.FusedLocationEventBuilder;
import com.talvato.android.quinoa.lib.components.location.LocationGpsBuilder;
import com.talvato.android.quinoa.lib.components.location.LocationNetworkBuilder;
import com.talvato.android.quinoa.lib.components.location.LocationPassiveBuilder;
import com.talvato.android.quinoa.lib.components.orientation.OrientationEventBuilder;
import com.talvato.android.quinoa.lib.components.places.PlacesEventBuilder;
import com.talvato.android.quinoa.lib.components.proximity.ProximityEventBuilder;
import com.talvato.android.quinoa.lib.components.relativehumidity.RelativeHumidityEventBuilder;
import com.talvato.android.quinoa.lib.components.rotationvector.RotationVectorEventBuilder;
import com.talvato.android.quinoa.lib.components.significantmotion.SignificantMotionEventBuilder;
import com.talvato.android.quinoa.lib.components.stepcounter.StepCounterEventBuilder;
import com.talvato.android.quinoa.lib.components.temperature.TemperatureEventBuilder;
import com.talvato.android.quinoa.lib.components.wifi.WifiBuilder;

public class BuilderFactory {

    /**
     * The default branch is written first but, as in any Java switch, runs only when no case label
     * matches. A null argument throws NullPointerException from the switch itself before any
     * branch is reached.
     */
    public ISensorComponentBuilder createBuilder(SensorComponentType sensorComponentType) {
        switch (sensorComponentType) {
            default:
                // Any SensorComponentType value without a case below lands here, so a value added
                // to that enum needs a case here or every request for it fails at runtime.
                throw new RuntimeException("No clue what to do with: '" + sensorComponentType + "'");
            // The three location providers each have their own builder; FUSED_LOCATION further
            // down has yet another.
            case LOCATION_NETWORK_PROVIDER:
                return new LocationNetworkBuilder();
            case LOCATION_GPS_PROVIDER:
                return new LocationGpsBuilder();
            case LOCATION_PASSIVE_PROVIDER:
                return new LocationPassiveBuilder();
            // BATTERY and BATTERY_EVENT map to two different builders.
            case BATTERY:
                return new BatteryBuilder();
            case WIFI:
                return new WifiBuilder();
            case GPS_STATUS:
                return new GpsStatusBuilder();
            case DEVICE_INFO:
                return new DeviceInfoBuilder();
            case BATTERY_EVENT:
                return new BatteryEventBuilder();
            case ACTIVITY:
                return new ActivityEventBuilder();
            case FUSED_LOCATION:
                return new FusedLocationEventBuilder();
            case BAROMETER:
                return new BarometerEventBuilder();
            case PLACES:
                return new PlacesEventBuilder();
            case ACCELEROMETER:
                return new AccelerometerEventBuilder();
            case LIGHT:
                return new LightEventBuilder();
            case GYROSCOPE:
                return new GyroscopeEventBuilder();
            case PROXIMITY:
                return new ProximityEventBuilder();
            case ORIENTATION:
                return new OrientationEventBuilder();
            // MAGNETIC_FIELD is served by the geomagnetic field builder, so the case name and the
            // builder name differ.
            case MAGNETIC_FIELD:
                return new GeomagneticFieldEventBuilder();
            case BLUETOOTH:
                return new BluetoothEventBuilder();
            case LINEAR_ACCELERATION:
                return new LinearAccelerationEventBuilder();
            case GRAVITY:
                return new GravityEventBuilder();
            case RELATIVE_HUMIDITY:
                return new RelativeHumidityEventBuilder();
            case TEMPERATURE:
                return new TemperatureEventBuilder();
            case AMBIENT_TEMPERATURE:
                return new AmbientTemperatureEventBuilder();
            case ROTATION_VECTOR:
                return new RotationVectorEventBuilder();
            case STEP_COUNTER:
                return new StepCounterEventBuilder();
            // This SIGNIFICANT_MOTION is the SensorComponentType value; the continuous enum's
            // value of the same name goes to the other overload.
            case SIGNIFICANT_MOTION:
                return new SignificantMotionEventBuilder();
        }
    }

    /**
     * Overload resolution picks this method by the argument's static type, so a
     * ContinuousComponentType never reaches the sensor switch above.
     */
    public ContinuousComponentBuilder createBuilder(ContinuousComponentType continuousComponentType) {
        switch (continuousComponentType) {
            default:
                // Only PASSIVE_LOCATION has a case, so ContinuousComponentType.SIGNIFICANT_MOTION,
                // and any value added later, ends here with a RuntimeException.
                throw new RuntimeException("No clue what to do with: '" + continuousComponentType + "'");
            case PASSIVE_LOCATION:
                return new PassiveLocationEventBuilder();
        }
    }
}
