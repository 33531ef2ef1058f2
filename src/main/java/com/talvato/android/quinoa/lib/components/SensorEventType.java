/*
 * Gives each event kind a fixed integer code, read through getValue. The codes are all distinct
 * but not contiguous. They fall into separate ranges: 1 to 15, 99, 201 to 204, 518 to 538, 1001,
 * 1201 to 1204, 2001 to 2003, 2900, and 3000 to 3009. Code that needs the number must use
 * getValue, not ordinal(), which only follows declaration order.
 */
package com.talvato.android.quinoa.lib.components;

public enum SensorEventType {
    NETWORK_LOCATION_CHANGED(1),
    BATTERY_INFO(2),
    WIFI_CHANGED(3),
    GPS_LOCATION_CHANGED(4),
    PASSIVE_LOCATION_CHANGED(5),
    GPS_STATUS_CHANGED(6),
    DEVICE_INFO(7),
    BATTERY_EVENT(8),
    ACTIVITY(9),
    ESTIMOTE_BEACON_FOUND(10),
    FUSED_LOCATION(11),
    BAROMETER(12),
    PLACES(13),
    VISIT(14),
    LIGHT(15),
    /**
     * Sits at 99, apart from the run 1 to 15 above it.
     */
    ERROR(99),
    ENTER(201),
    EXIT(202),
    LATE_ENTER(203),
    LATE_EXIT(204),
    ACCELEROMETER(518),
    GYROSCOPE(519),
    PROXIMITY(520),
    ORIENTATION(521),
    MAGNETIC_FIELD(522),
    BLUETOOTH(523),
    LINEAR_ACCELERATION(524),
    GRAVITY(525),
    RELATIVE_HUMIDITY(526),
    TEMPERATURE(527),
    AMBIENT_TEMPERATURE(528),
    ROTATION_VECTOR(529),
    STEP_COUNTER(530),
    SIGNIFICANT_MOTION(531),
    SKIP_DEPARTURE_DATA_COLLECTION(532),
    /**
     * Jumps from 532 to 537, so no constant here uses 533 to 536.
     */
    REVERSE_GEOCODED_LOCATION(537),
    DEMOGRAPHIC_EVENT(538),
    ALGORITHM_EVENT(1001),
    GOOGLE_CLIENT_CONNECTION_SUSPENDED(1201),
    GOOGLE_CLIENT_CONNECTION_FAILED(1202),
    LOW_MEMORY(1203),
    TRIM_MEMORY(1204),
    SN_NOTIFICATION_SENT(2001),
    SN_NOTIFICATION_NOT_SENT(2002),
    SN_NOTIFICATION_ACTION(2003),
    VISIT_LOCATION_BLOCKED(2900),
    VD_DEBUG(3000),
    VD_TRAVEL(3001),
    VD_STATIONARY(3002),
    VD_VISIT(3003),
    VD_CLEAR_HISTORY(3004),
    VD_TOTAL_DISTANCE_TRAVELLED(3005),
    VD_DISTANCE_DIFF(3006),
    VD_START(3007),
    VD_BAD_LOCATION_ACCURACY(3008),
    VD_RESET_STAGE(3009);

    /**
     * Set once in the constructor and final, so each constant's code never changes.
     */
    private final int mValue;

    SensorEventType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
