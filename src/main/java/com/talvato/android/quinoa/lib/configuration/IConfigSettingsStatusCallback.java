package com.talvato.android.quinoa.lib.configuration;

/**
 * Told the outcome of a config download.
 */
public interface IConfigSettingsStatusCallback {

    void statusChanged(ConfigSettingsStatusResult statusResult);
}
