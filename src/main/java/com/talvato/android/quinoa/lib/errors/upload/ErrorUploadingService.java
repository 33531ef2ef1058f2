/*
 * Background task that uploads queued errors when the GCM network manager runs it. runTask reads
 * the downloaded config file. uploadErrors then checks that the config holds an error-uploading
 * URL and that a user id exists, and only after that takes the stored errors from ErrorManager and
 * hands them to ErrorUploader. The last execution time is saved after each run, whether or not
 * anything was sent. Collaborators come from protected factory methods so they can be replaced.
 */
package com.talvato.android.quinoa.lib.errors.upload;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.gcm.TaskParams;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.DeviceServices;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.ScheduledServiceManager;
import com.talvato.android.quinoa.lib.UserDataManager;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloadService;
import com.talvato.android.quinoa.lib.configuration.ConfigFileReader;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatusResult;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigSection;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;
import com.talvato.android.quinoa.lib.errors.ErrorManager;

import java.io.File;

public class ErrorUploadingService extends BaseGcmTaskService {

    public static final String TAG = "ErrorUploadingService";

    /**
     * Returns 0, the GCM network manager's success result, whenever it returns, so a run that sent
     * nothing is still reported as successful.
     */
    @Override
    public int runTask(TaskParams taskParams) {
        tracer.trace("Uploading errors");

        QuinoaContext context = new QuinoaContext(getApplicationContext());

        ConfigFileReader configFileReader = getConfigFileReader();
        File configFilePath = ConfigDownloadService.getConfigFilePath(context);
        ConfigSettingsStatusResult configSettingsStatus = configFileReader.loadFromJson(configFilePath);

        uploadErrors(context, configSettingsStatus);

        ScheduledServiceManager serviceManager = getScheduledServiceManager(context);
        // Recorded under TAG after uploadErrors returns, including when it stopped at a guard.
        serviceManager.saveLastExecutionTime(TAG);

        return 0;
    }

    @Override
    public void initializeTask(QuinoaContext quinoaContext) {
        // Nothing to do
    }

    /**
     * Each guard returns before ErrorManager is created, so stored errors are fetched only once
     * the config, URL and user id are all present.
     */
    private void uploadErrors(
            QuinoaContext quinoaContext,
            @Nullable ConfigSettingsStatusResult configSettingsStatus) {

        if (configSettingsStatus == null || configSettingsStatus.getSensorConfigSettings() == null) {
            tracer.trace("Not sending errors. No config settings.");
            return;
        }

        // Sections are keyed by the enum constant's toString. A missing section yields null, which
        // the next line turns into a null url.
        GeneralConfigSection generalConfigSection = configSettingsStatus
                .getSensorConfigSettings()
                .getGeneralSections()
                .get(GeneralConfigType.ERROR_UPLOADING.toString());

        String url = generalConfigSection == null ? null : generalConfigSection.getStringValue("url");

        if (url == null) {
            tracer.trace("Not sending errors. No url in General section of configs.");
            return;
        }

        UserDataManager userManager = getUserDataManager(quinoaContext);

        String userId = userManager.getUserId();

        // TextUtils.isEmpty treats both null and a zero-length id as missing.
        if (TextUtils.isEmpty(userId)) {
            tracer.trace("Not sending errors. No user id.");
            return;
        }

        DeviceServices deviceServices = new DeviceServices(quinoaContext);
        // Read once per run and copied into every report's context section.
        int gmsVersion = deviceServices.getGooglePlayServicesVersion();

        ErrorUploader errorUploader = getErrorUploader(quinoaContext, url, userId, gmsVersion);
        ErrorManager errorManager = getErrorManager(quinoaContext);
        // getErrorsAndClear runs last, after the uploader exists, so nothing is taken from the
        // manager if an earlier step throws.
        errorUploader.sendErrors(errorManager.getErrorsAndClear());
    }

    protected ErrorManager getErrorManager(QuinoaContext quinoaContext) {
        return new ErrorManager(quinoaContext);
    }

    protected ErrorUploader getErrorUploader(
            QuinoaContext quinoaContext,
            String url,
            String userId,
            int gmsVersion) {
        return new ErrorUploader(quinoaContext, url, userId, gmsVersion);
    }

    protected ConfigFileReader getConfigFileReader() {
        return new ConfigFileReader();
    }

    protected UserDataManager getUserDataManager(QuinoaContext context) {
        return new UserDataManager(context);
    }

    protected ScheduledServiceManager getScheduledServiceManager(QuinoaContext quinoaContext) {
        return new ScheduledServiceManager(quinoaContext);
    }

}
