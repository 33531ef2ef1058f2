/*
 * Wraps a parsed map of settings and gives typed reads of it. Each getter looks up one key and
 * casts or converts the stored object. A failed cast is traced and becomes null, so a missing key
 * and a wrong type look the same to callers. Nested maps and lists of maps come back as further
 * sections, and the Unwrapped getters turn null into an exception.
 */
package com.talvato.android.quinoa.lib.configuration;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.talvato.android.quinoa.lib.Tracer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConfigSection {

    private final static Tracer TRACER = new Tracer("ConfigSection");

    private final Map<String, Object> mConfigSettings;

    public ConfigSection(final Map<String, Object> configSettings) {
        mConfigSettings = configSettings;
    }

    @Nullable
    public List<ConfigSection> getConfigSections(final String key) {
        Object subSectionObject = mConfigSettings.get(key);
        if (subSectionObject == null) {
            return null;
        }

        List<ConfigSection> configSectionList = new ArrayList<ConfigSection>();
        try {
            // This unchecked cast only tests for a List. Each element is cast to Map as the loop
            // reads it, so a list of anything else throws inside the try, and null is returned
            // instead of the partial list.
            List<Map<String, Object>> configSectionMaps = (List<Map<String, Object>>) subSectionObject;
            for (Map<String, Object> configSectionMap : configSectionMaps) {
                configSectionList.add(new ConfigSection(configSectionMap));
            }
            return configSectionList;
        } catch (Exception e) {
            TRACER.traceError(e);
        }
        return null;
    }

    @Nullable
    public List<ConfigSection> getConfigSectionsUnwrapped(final String key) {
        // Throws when the key is missing or its value is not a list of maps.
        return unwrapOptional(key, getConfigSections(key));
    }

    @Nullable
    public ConfigSection getConfigSection(final String key) {
        if (mConfigSettings.get(key) != null) {
            try {
                // Only the Map part of the cast is checked at run time, so a list or number here
                // is traced and yields null.
                Map<String, Object> configSettings = (Map<String, Object>) mConfigSettings.get(key);
                return new ConfigSection(configSettings);
            } catch (Exception e) {
                TRACER.traceError(e);
            }
        }
        return null;
    }


    @Nullable
    public Long getLongValue(final String key) {
        Object longObject = mConfigSettings.get(key);
        if (longObject != null) {
            try {
                // Only a Double passes the cast. The fraction is dropped, so 12.9 gives 12, while
                // a stored Integer gives null.
                return ((Double) longObject).longValue();
            } catch (Exception e) {
                TRACER.traceError(e);
            }
        }
        return null;
    }

    @Nullable
    public Boolean getBooleanValue(final String key) {
        Object booleanObject = mConfigSettings.get(key);
        if (booleanObject != null) {
            try {
                return (Boolean) booleanObject;
            } catch (Exception e) {
                TRACER.traceError(e);
            }
        }
        return null;
    }

    public Boolean getBooleanValueUnwrapped(final String key) {
        return unwrapOptional(key, getBooleanValue(key));
    }

    @Nullable
    public Float getFloatValue(final String key) {
        Object floatObject = mConfigSettings.get(key);
        if (floatObject != null) {
            try {
                return ((Double) floatObject).floatValue();
            } catch (Exception e) {
                TRACER.traceError(e);
            }
        }
        return null;
    }

    @Nullable
    public Integer getIntegerValue(final String key) {
        Object integerObject = mConfigSettings.get(key);
        if (integerObject != null) {
            try {
                // Any Number is accepted here and truncated toward zero: 3.7 gives 3.
                return ((Number) integerObject).intValue();
            } catch (Exception e) {
                TRACER.traceError(e);
            }
        }
        return null;
    }

    public String getStringValueUnwrapped(final String key) {
        return unwrapOptional(key, getStringValue(key));
    }

    @Nullable
    public String getStringValue(final String key) {
        Object stringObject = mConfigSettings.get(key);
        if (stringObject != null) {
            // Any non-null value becomes text, so a stored 5.0 comes back as "5.0".
            return stringObject.toString();
        }
        return null;
    }

    @Nullable
    public <T extends Enum<T>> T getEnumValueByName(Class<T> enumClass, final String key) {
        String stringValue = getStringValue(key);

        if (!TextUtils.isEmpty(stringValue)) {
            try {
                // The match is exact and case-sensitive. An unknown name throws
                // IllegalArgumentException, which is traced and turned into null.
                return T.valueOf(enumClass, stringValue);
            } catch (IllegalArgumentException e) {
                TRACER.traceError(e);
            }
        }
        return null;
    }

    /**
     * A non-null value passes through. Null means the getter found nothing usable, and the
     * exception names the key.
     */
    private <T> T unwrapOptional(final String key, T value) {
        if (value != null) {
            return value;
        } else {
            throw new RuntimeException("The key: '" + key + "' does not exist in the current config section");
        }
    }

    public void printValues() {
        for (java.util.Map.Entry<String, Object> entry : mConfigSettings.entrySet()) {
            TRACER.trace(entry.getKey() + ":" + entry.getValue());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConfigSection)) return false;

        ConfigSection that = (ConfigSection) o;

        // Equal when both maps are equal or both null, matching hashCode below.
        return !(mConfigSettings != null ? !mConfigSettings.equals(that.mConfigSettings) : that.mConfigSettings != null);
    }

    @Override
    public int hashCode() {
        return mConfigSettings != null ? mConfigSettings.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ConfigSection{" +
                "mConfigSettings=" + mConfigSettings +
                '}';
    }


}
