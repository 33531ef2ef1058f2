/*
 * Runs as a GCM Network Manager task that annotates pending files in the regular event directory.
 * runTask lists files carrying the TO_BE_ANNOTATED prefix, leaves out the recorder's active file,
 * loads the sensor config and user identity, and builds a VisitAnnotatorManager with a
 * reverse-geocoding annotator followed by a demographic one. The task reports success only when
 * config and user id are present and every file was annotated. Dependencies come from protected
 * factory methods that build a new object on each call, so a subclass can replace them.
 */
package com.talvato.android.quinoa.lib.visitannotator;

import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.IEventItemSource;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.UserDataManager;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloadService;
import com.talvato.android.quinoa.lib.configuration.ConfigFileReader;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatusResult;
import com.talvato.android.quinoa.lib.events.EventDataDirectory;
import com.talvato.android.quinoa.lib.events.EventFileType;
import com.talvato.android.quinoa.lib.events.EventIdGenerator;
import com.talvato.android.quinoa.lib.events.EventItemJsonWriter;
import com.talvato.android.quinoa.lib.events.EventType;
import com.talvato.android.quinoa.lib.events.IEventDataRecorder;
import com.talvato.android.quinoa.lib.events.uploader.EventUploadingService;
import com.talvato.android.quinoa.lib.helpers.FileUtil;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerification;
import com.talvato.android.quinoa.lib.visit.VisitToTimedPullerService;
import com.talvato.android.quinoa.lib.visitannotator.demographic.DemographicAnnotator;
import com.talvato.android.quinoa.lib.visitannotator.demographic.DemographicData;
import com.talvato.android.quinoa.lib.visitannotator.geocode.ReverseGeocodedAnnotator;

import java.io.File;
import java.util.Collection;
import java.util.Locale;

/**
 * {@link VisitAnnotatorService} is responsible for annotating the data files
 */
public class VisitAnnotatorService extends BaseGcmTaskService {

    /**
     * Also returned as the name of the event item source handed to EventItemJsonWriter.
     */
    public static final String TAG = VisitAnnotatorService.class.getSimpleName();

    protected EventDataDirectory getEventDataDirectory(QuinoaContext quinoaContext, EventType eventType) {
        File eventDirectory = quinoaContext.getEventDirectory(eventType);
        return new EventDataDirectory(eventDirectory);
    }

    /**
     * The recorder's active file is left out so that a file still being written is not appended
     * to, renamed or deleted by this run.
     */
    protected Collection<File> getFilesToAnnotate(EventDataDirectory eventDataDirectory) {
        Collection<File> files = eventDataDirectory.getFiles(EventFileType.TO_BE_ANNOTATED);
        return getFileUtil().getFilesExcept(files, getActiveSensorPullingFile());
    }

    /**
     * Empty; all setup happens inside runTask on each run.
     */
    @Override
    public void initializeTask(QuinoaContext context) {

    }

    @Override
    public int runTask(TaskParams params) {
        tracer.trace("Annotating visits");
        // A new QuinoaContext is built from the application context on every run.
        QuinoaContext quinoaContext = new QuinoaContext(getApplicationContext());
        EventDataDirectory regularEventDataDirectory = getEventDataDirectory(quinoaContext, EventType.REGULAR);
        Collection<File> regularFiles = getFilesToAnnotate(regularEventDataDirectory);

        // Annotation finishes before the upload check, so an upload requested for verification
        // starts after it whether annotation succeeded or not.
        boolean success = annotate(quinoaContext, regularFiles);

        //trigger event uploading when requested for data collection verification
        Bundle bundle = params.getExtras();
        // The flag is read with default false, so a missing bundle or key skips the upload.
        if ((bundle != null) && bundle.getBoolean("data_collection_verification_extra", false)) {
            triggerEventUploading(quinoaContext);
        }

        // Failure when config is missing, the user id is missing or any file failed to annotate.
        return !success ? GcmNetworkManager.RESULT_FAILURE : GcmNetworkManager.RESULT_SUCCESS;
    }

    /**
     * Reads the static recorder held by VisitToTimedPullerService and returns null when there is
     * none.
     */
    protected File getActiveSensorPullingFile() {
        IEventDataRecorder eventDataRecorder = VisitToTimedPullerService.mEventDataRecorder;
        if (eventDataRecorder != null) {
            return eventDataRecorder.getActiveFile();
        }
        return null;
    }

    /**
     * Either missing precondition returns false before any file is touched, so every file stays
     * pending.
     */
    private boolean annotate(QuinoaContext quinoaContext, Collection<File> files) {
        SensorConfigSettings sensorConfigSettings = getConfig(quinoaContext);
        if (sensorConfigSettings == null) {
            return false;
        }
        UserDataManager userDataManager = getUserDataManager(quinoaContext);
        if (!userDataManager.hasUserId()) {
            return false;
        }
        // The config id from the loaded settings becomes part of the AppContext given to the event
        // item source for this run.
        AppContext appContext = buildAppContext(
                quinoaContext, sensorConfigSettings.getConfigId(), userDataManager);

        return annotate(quinoaContext, appContext, files);
    }

    private boolean annotate(QuinoaContext quinoaContext, AppContext appContext, Collection<File> files) {
        // Annotators are built fresh for each run, and the reverse-geocoding one is handled first
        // for each file.
        return getVisitAnnotatorManager(appContext,
                getReverseGeocodedAnnotator(),
                getDemographicAnnotator(quinoaContext))
                .annotate(files);
    }

    protected VisitAnnotatorManager getVisitAnnotatorManager(final AppContext appContext, VisitAnnotator... visitAnnotators) {
        // Anonymous source that gives EventItemJsonWriter this run's AppContext and TAG as its
        // name.
        IEventItemSource eventItemSource = new IEventItemSource() {
            @Override
            public AppContext getAppContext() {
                return appContext;
            }

            @Override
            public String getName() {
                return VisitAnnotatorService.TAG;
            }
        };
        EventItemJsonWriter eventItemJsonWriter = new EventItemJsonWriter(
                new TimeHelper(), new EventIdGenerator());
        EventFileParser eventFileParser = getEventFileParser();
        return new VisitAnnotatorManager(eventFileParser, eventItemJsonWriter, eventItemSource,
                getFileUtil(), visitAnnotators);
    }

    protected VisitAnnotator getReverseGeocodedAnnotator() {
        return new ReverseGeocodedAnnotator(getGeocoder());
    }

    protected Geocoder getGeocoder() {
        // Locale.US fixes the locale of geocoder results regardless of the device setting.
        return new Geocoder(getApplicationContext(), Locale.US);
    }

    protected VisitAnnotator getDemographicAnnotator(QuinoaContext quinoaContext) {
        return new DemographicAnnotator(
                getDemographicData(quinoaContext));
    }

    protected DemographicData getDemographicData(QuinoaContext quinoaContext) {
        UserDataManager userDataManager = new UserDataManager(quinoaContext);
        return userDataManager.getDemographicData();
    }

    protected UserDataManager getUserDataManager(QuinoaContext quinoaContext) {
        return new UserDataManager(quinoaContext);
    }

    @Nullable
    protected SensorConfigSettings getConfig(QuinoaContext quinoaContext) {
        // A null result from the reader gives null settings, which annotate treats as a missing
        // config and fails the task.
        ConfigSettingsStatusResult result =
                new ConfigFileReader().loadFromJson(ConfigDownloadService.getConfigFilePath(quinoaContext));
        return result != null ? result.getSensorConfigSettings() : null;
    }

    /**
     * The last three constructor arguments are passed as null, null and 0L.
     */
    protected AppContext buildAppContext(QuinoaContext quinoaContext, int configId, UserDataManager userDataManager) {
        return new AppContext(configId,
                userDataManager.getUserId(),
                userDataManager.getAdUserId(),
                userDataManager.isLimitAdTrackingEnabled(),
                quinoaContext.getAppId(),
                quinoaContext.getAppVersion(),
                null, null,
                0L);
    }

    protected FileUtil getFileUtil() {
        return new FileUtil();
    }

    protected EventFileParser getEventFileParser() {
        return new EventFileParser();
    }

    private void triggerEventUploading(QuinoaContext quinoaContext) {
        Intent intent = new Intent(quinoaContext.getContext(), EventUploadingService.class);
        // Starts EventUploadingService with the same verification extra that requested it, then
        // shows a notification that uploading is in progress.
        intent.setAction("action_instant_run");
        intent.putExtra("data_collection_verification_extra", true);
        quinoaContext.startService(intent);
        DataCollectionVerification dataCollectionVerification = getDataCollectionVerification(quinoaContext);
        dataCollectionVerification.showNotification("Uploading events...", true);
    }

    protected DataCollectionVerification getDataCollectionVerification(QuinoaContext quinoaContext) {
        return new DataCollectionVerification(quinoaContext);
    }

}
