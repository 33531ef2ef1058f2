/*
 * Fetches a sensor configuration and, when the fetch succeeds with settings, applies it to the
 * app. download registers this loader as the downloader's status callback, and makeCall then runs
 * the request and its completion step in turn on the calling thread. statusChanged applies a
 * successful result: scheduler alarms are updated from the new settings, the result is written to
 * a file, and the collector service is told the configuration changed.
 */
package com.talvato.android.quinoa.lib.configuration;

import android.content.Intent;

import com.talvato.android.quinoa.lib.CollectorService;
import com.talvato.android.quinoa.lib.PeriodicServiceScheduler;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;

import java.io.File;

public class ConfigSettingsLoader implements IConfigSettingsStatusCallback {

    public static final String SETTINGS_FILE_NAME = "sense-config.json";
    private final QuinoaContext mQuinoaContext;
    private final ConfigFileWriter mConfigFileWriter;
    private final String mFilename;
    private final File mDirectory;
    private final PeriodicServiceScheduler mPeriodicServiceScheduler;

    public ConfigSettingsLoader(final QuinoaContext quinoaContext,
                                ConfigFileWriter configFileWriter,
                                PeriodicServiceScheduler periodicServiceScheduler,
                                final File directory,
                                final String filename) {
        mQuinoaContext = quinoaContext;
        mConfigFileWriter = configFileWriter;
        mFilename = filename;
        mDirectory = directory;
        mPeriodicServiceScheduler = periodicServiceScheduler;
    }

    public boolean download(String url, int hashCode, ConfigDownloader configDownloader) {
        configDownloader.addCallback(this);
        return makeCall(url, hashCode, configDownloader);
    }

    protected boolean makeCall(String url, int hashCode, ConfigDownloader configDownloader) {
        // The work and its completion step are called directly here, one after the other, so
        // download returns only after both finish.
        ConfigSettingsStatusResult statusResult = configDownloader.doInBackground(new ConfigDownloadRequest(url, hashCode));
        configDownloader.onPostExecute(statusResult);
        // True only for DOWNLOAD_SUCCESS; every other status gives false.
        return (statusResult.getStatus() == ConfigSettingsStatus.DOWNLOAD_SUCCESS);
    }

    @Override
    public void statusChanged(ConfigSettingsStatusResult statusResult) {
        // Any other status, or success without settings, changes nothing.
        if (statusResult.getStatus().equals(ConfigSettingsStatus.DOWNLOAD_SUCCESS)
                && statusResult.getSensorConfigSettings() != null) {
            updateAlarms(statusResult.getSensorConfigSettings());
            saveNewConfiguration(statusResult);
            // Runs last, so the service is started only after the alarms are updated and the file
            // is written.
            updateCollectorServiceComponents();
        }
    }

    private void updateAlarms(final SensorConfigSettings sensorConfigSettings) {
        mPeriodicServiceScheduler.updateErrorAlarm(sensorConfigSettings);
        mPeriodicServiceScheduler.updateNotificationChecker(sensorConfigSettings);
    }

    private void saveNewConfiguration(final ConfigSettingsStatusResult statusResult) {
        File configFile = new File(mDirectory, mFilename);
        mConfigFileWriter.write(configFile, statusResult);
    }

    private void updateCollectorServiceComponents() {
        Intent intent = new Intent(mQuinoaContext.getContext(), CollectorService.class);
        // The boolean extra marks this start as a configuration update for the service.
        intent.putExtra("extra_config_updated", true);
        mQuinoaContext.startService(intent);
    }

}
