/*
 * Pairs a ConfigSection built from a config map with the continuous component type it configures,
 * and adds that type to equality and hashing.
 */
package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.configuration.ConfigSection;

import java.util.Map;

public class ContinuousConfigSection extends ConfigSection {

    private ContinuousComponentType mSectionType;

    public ContinuousConfigSection(ContinuousComponentType sectionType, Map<String, Object> configMap) {
        super(configMap);
        mSectionType = sectionType;
    }

    public ContinuousComponentType getSectionType() {
        return mSectionType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same class, then ConfigSection equality, then the same section type,
        // so sections with equal maps but different types are unequal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        ContinuousConfigSection that = (ContinuousConfigSection) o;

        return mSectionType == that.mSectionType;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mSectionType != null ? mSectionType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints only the section type, not the inherited config map.
        return "ContinuousConfigSection{" +
                "mSectionType=" + mSectionType +
                '}';
    }
}
