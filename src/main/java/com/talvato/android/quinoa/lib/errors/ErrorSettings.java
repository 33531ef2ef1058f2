/*
 * Reads the error-reporting level from the downloaded configuration file. It loads the file
 * through the ConfigFileReader, takes the general section registered under ERROR_UPLOADING and
 * reads its "level" string, which ErrorLevel.getByName turns into a level. If the settings, the
 * sensor settings or the sections map is missing, the level string is null, so the result is
 * FATAL.
 */
package com.talvato.android.quinoa.lib.errors;

import android.support.annotation.Nullable;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloadService;
import com.talvato.android.quinoa.lib.configuration.ConfigFileReader;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatusResult;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigSection;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;

import java.io.File;

public class ErrorSettings {

    private ConfigFileReader mConfigFileReader;

    public ErrorSettings(ConfigFileReader configFileReader) {
        mConfigFileReader = configFileReader;
    }

    public ErrorLevel getLevel(QuinoaContext quinoaContext) {
        String levelString = loadLevel(quinoaContext);
        return ErrorLevel.getByName(levelString);
    }

    @Nullable
    private String loadLevel(QuinoaContext quinoaContext) {
        GeneralConfigSection configSection = loadConfig(quinoaContext);
        if (configSection != null) {
            return configSection.getStringValue("level");
        }
        return null;
    }

    @Nullable
    private GeneralConfigSection loadConfig(QuinoaContext quinoaContext) {
        File configFile = ConfigDownloadService.getConfigFilePath(quinoaContext);
        // The file is loaded from its path on every call, and nothing is cached here.
        ConfigSettingsStatusResult settings = mConfigFileReader.loadFromJson(configFile);
        if (settings != null) {
            SensorConfigSettings sensorSettings = settings.getSensorConfigSettings();
            if (sensorSettings != null && sensorSettings.getGeneralSections() != null) {
                // The sections are looked up by the string form of ERROR_UPLOADING.
                return (GeneralConfigSection) sensorSettings.getGeneralSections().get(GeneralConfigType.ERROR_UPLOADING.toString());
            }
        }
        return null;
    }
}
