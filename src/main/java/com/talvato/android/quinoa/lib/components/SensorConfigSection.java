/*
 * Ties a SensorComponentType to a map of config items stored by the ConfigSection base class.
 * Equality and hashing combine the base class result with the sensor type.
 */
package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.configuration.ConfigSection;

import java.util.Map;

public class SensorConfigSection extends ConfigSection {
    private final SensorComponentType mSectionType;

    public SensorConfigSection(SensorComponentType sectionType, Map<String, Object> configItems) {
        super(configItems);
        mSectionType = sectionType;
    }

    public SensorComponentType getSectionType() {
        return mSectionType;
    }

    @Override
    public String toString() {
        // Prints only the type; the config items are left out of the text.
        return "SensorConfigSection{" +
                "mSectionType=" + mSectionType +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Uses instanceof, so an instance of a subclass can pass this check.
        if (!(o instanceof SensorConfigSection)) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        SensorConfigSection that = (SensorConfigSection) o;

        // Enum constants are singletons, so a reference comparison is enough.
        if (mSectionType != that.mSectionType) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null type adds 0, so hashing does not throw for a section built without a type.
        result = 31 * result + (mSectionType != null ? mSectionType.hashCode() : 0);
        return result;
    }
}
