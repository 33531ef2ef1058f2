/*
 * Tags a configuration section with the kind of general setting it holds, adding that type to the
 * map-based equality and hashing of ConfigSection.
 */
package com.talvato.android.quinoa.lib.configuration;

import java.util.Map;

public class GeneralConfigSection extends ConfigSection {

    private final GeneralConfigType mSectionType;

    public GeneralConfigSection(final GeneralConfigType sectionType, Map<String, Object> configSettings) {
        super(configSettings);
        mSectionType = sectionType;
    }

    public GeneralConfigType getSectionType() {
        return mSectionType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GeneralConfigSection)) return false;
        // Map equality is checked first through the parent, and then the section types must be the
        // same constant.
        if (!super.equals(o)) return false;

        GeneralConfigSection that = (GeneralConfigSection) o;

        return mSectionType == that.mSectionType;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the type into the parent's map hash with the usual 31 multiplier; a null type adds
        // 0.
        result = 31 * result + (mSectionType != null ? mSectionType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "GeneralConfigSection{" +
                "mSectionType=" + mSectionType +
                "} " + super.toString();
    }
}
