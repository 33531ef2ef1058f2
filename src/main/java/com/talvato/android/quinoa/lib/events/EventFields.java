/*
 * Constants naming event detail fields, grouped as location readings, address parts, demographics,
 * memory state, log priority and message, correlation ids and environment sensor values. Each
 * value is the lower-case form of its constant name, for example AIR_TEMPERATURE_C is
 * "air_temperature_c".
 */
package com.talvato.android.quinoa.lib.events;

/**
 * Holds no state or behaviour, only public static final strings.
 */
public class EventFields {
    /**
     * These are compile-time constants, so Java copies their values into every class that
     * references them. A changed value only takes effect there after those classes are recompiled.
     */
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String ALTITUDE = "altitude";
    public static final String SPEED = "speed";
    public static final String ACCURACY = "accuracy";
    public static final String BEARING = "bearing";
    public static final String SENSOR_TIME = "sensor_time";
    public static final String DISTANCE = "distance";
    public static final String MARITAL_STATUS = "marital_status";
    public static final String INCOME = "income";
    public static final String ETHNICITY = "ethnicity";
    public static final String GENDER = "gender";
    public static final String BIRTH_YEAR = "birth_year";
    public static final String AGE = "age";
    public static final String PHONE = "phone";
    public static final String URL = "url";
    public static final String CITY = "city";
    public static final String ADDRESS = "address";
    public static final String VISIT_ID = "visit_id";
    public static final String CAUSE = "cause";
    public static final String LOCATION = "location";
    public static final String STATE = "state";
    public static final String ERROR_MESSAGE = "error_message";
    public static final String COUNTRY_CODE = "country_code";
    public static final String COUNTRY_NAME = "country_name";
    public static final String POSTAL_CODE = "postal_code";
    public static final String SUB_ADMIN_AREA = "sub_admin_area";
    public static final String SUB_LOCALITY = "sub_locality";
    public static final String SUB_THOROUGHFARE = "sub_thoroughfare";
    public static final String THOROUGHFARE = "thoroughfare";
    public static final String PREMISE = "premise";
    public static final String REASON = "reason";
    public static final String OBFUSCATED = "obfuscated";
    public static final String MAXIMUM_RANGE = "maximum_range";
    public static final String PRESSURE = "pressure";

    /**
     * Memory-related keys, kept apart from the location and demographic keys above.
     */
    public static final String MEMORY_CLASS = "memory_class";
    public static final String MEMORY_LEVEL = "memory_level";
    public static final String MAX_MEMORY = "max_memory";

    public static final String PRIORITY = "priority";
    public static final String MSG = "msg";

    public static final String ASKED_BY = "asked_by";

    public static final String STAGE = "stage";
    public static final String COMPONENT = "component";
    /**
     * CORRELATION_ID and PARENT_CORRELATION_ID differ only by their prefix. Both keys are distinct
     * and can appear together.
     */
    public static final String CORRELATION_ID = "correlation_id";
    public static final String PARENT_CORRELATION_ID = "parent_correlation_id";
    public static final String FEATURE_NAME = "feature_name";

    public static final String HUMIDITY_PERCENT = "humidity_percent";

    public static final String AIR_TEMPERATURE_C = "air_temperature_c";

    public static final String ILLUMINANCE = "illuminance";

    public static final String STEPS = "steps";
}
