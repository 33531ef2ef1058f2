/*
 * Holds one configuration, made of an int id, a name and three groups of sections. Sensor sections
 * and continuous sections are kept in lists in the order they were added. General sections are
 * kept in a map keyed by the string form of their type. Callers fill it through the add methods
 * after construction. The getters return the live collections, so changes made through them also
 * change this object's equality and hash.
 */
package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.configuration.GeneralConfigSection;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorConfigSettings {

    private final int mConfigId;
    private final String mName;
    private List<SensorConfigSection> mSensorSections = new ArrayList<>();
    /**
     * Keyed by generalType.toString(), so at most one general section exists for each distinct
     * string.
     */
    private Map<String, GeneralConfigSection> mGeneralSections = new HashMap<>();
    private List<ContinuousConfigSection> mContinuousSections = new ArrayList<>();

    public SensorConfigSettings(int configId, String name) {
        mConfigId = configId;
        mName = name;
    }

    public int getConfigId() {
        return mConfigId;
    }

    public List<SensorConfigSection> getSensorSections() {
        return mSensorSections;
    }

    public Map<String, GeneralConfigSection> getGeneralSections() {
        return mGeneralSections;
    }

    public List<ContinuousConfigSection> getContinuousSections() {
        return mContinuousSections;
    }

    public String getName() {
        return mName;
    }

    /**
     * Appends without checking for duplicates. Two calls with the same sensor type leave two
     * entries, in call order.
     */
    public void addSensorSection(SensorComponentType sensorType, Map<String, Object> configItems) {
        mSensorSections.add(new SensorConfigSection(sensorType, configItems));
    }

    /**
     * HashMap.put replaces an earlier section that has the same key, so the last call for a type
     * wins.
     */
    public void addGeneralSection(GeneralConfigType generalType, Map<String, Object> configItems) {
        mGeneralSections.put(generalType.toString(), new GeneralConfigSection(generalType, configItems));
    }

    /**
     * Appends without checking for duplicates, like addSensorSection.
     */
    public void addContinuousSection(ContinuousComponentType type, Map<String, Object> configItems) {
        mContinuousSections.add(new ContinuousConfigSection(type, configItems));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Compares getClass, so an instance of a subclass is never equal to one of this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SensorConfigSettings that = (SensorConfigSettings) o;

        if (mConfigId != that.mConfigId) {
            return false;
        }

        if (mName != null ? !mName.equals(that.mName) : that.mName != null) {
            return false;
        }

        // List equality depends on order, so the same sections added in a different order make two
        // settings unequal. The map comparison on the next check does not depend on order.
        if (mSensorSections != null ? !mSensorSections.equals(that.mSensorSections) : that.mSensorSections != null) {
            return false;
        }

        if (mGeneralSections != null ? !mGeneralSections.equals(that.mGeneralSections) : that.mGeneralSections != null) {
            return false;
        }

        // Negated form of the same null-safe check used for the fields above.
        return !(mContinuousSections != null ? !mContinuousSections.equals(that.mContinuousSections) : that.mContinuousSections != null);
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, using the multiplier 31, so equal
        // settings give equal hashes.
        int result = mConfigId;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mSensorSections != null ? mSensorSections.hashCode() : 0);
        result = 31 * result + (mGeneralSections != null ? mGeneralSections.hashCode() : 0);
        result = 31 * result + (mContinuousSections != null ? mContinuousSections.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SensorConfigSettings{" +
                "mConfigId=" + mConfigId +
                ", mName='" + mName + '\'' +
                ", mSensorSections=" + mSensorSections +
                ", mGeneralSections=" + mGeneralSections +
                ", mContinuousSections=" + mContinuousSections +
                '}';
    }
}
