package com.talvato.android.quinoa.lib.events.uploader;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.ContinuousEventsService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.QuinoaSettingsManager;
import com.talvato.android.quinoa.lib.ScheduledServiceManager;
import com.talvato.android.quinoa.lib.UserDataManager;
import com.talvato.android.quinoa.lib.errors.HttpExceptionHandler;
import com.talvato.android.quinoa.lib.events.DirectoryLogZipper;
import com.talvato.android.quinoa.lib.events.EventDataDirectory;
import com.talvato.android.quinoa.lib.events.EventFileType;
import com.talvato.android.quinoa.lib.events.EventType;
import com.talvato.android.quinoa.lib.events.IEventDataRecorder;
import com.talvato.android.quinoa.lib.events.PreferencesEventDataFileKeeper;
import com.talvato.android.quinoa.lib.helpers.FileUtil;
import com.talvato.android.quinoa.lib.helpers.OkHttpSingleton;
import com.talvato.android.quinoa.lib.helpers.QueryParamsInterceptor;
import com.talvato.android.quinoa.lib.testing.DataCollectionVerification;
import com.talvato.android.quinoa.lib.visit.VisitDetectorBuilder;
import com.talvato.android.quinoa.lib.visit.VisitToTimedPullerService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the event files. In each event directory the finished regular and continuous files are
 * gzipped (DirectoryLogZipper), the gzips joined into parts of at most MAX_UPLOAD_SIZE_BYTES, and
 * each part posted to the event upload endpoint; a part is deleted once the server took it. Files
 * still being written are left for the next run; the visit detector's file is handed over first,
 * so its next event starts a new one. Files still to be annotated are not uploaded.
 */
public class EventUploadingService extends BaseGcmTaskService {

    public static final String TAG = "EventUploadingService";
    public static final String EXTRA_DATA_COLLECTION_VERIFICATION = "data_collection_verification_extra";

    static final int MAX_UPLOAD_SIZE_BYTES = 1024 * 1024;
    static final MediaType GZIP = MediaType.parse("application/gzip");

    @Override
    public void initializeTask(QuinoaContext quinoaContext) {
    }

    @Override
    public int runTask(TaskParams taskParams) {
        tracer.trace("Uploading events");
        QuinoaContext quinoaContext = new QuinoaContext(getApplicationContext());
        UserDataManager userDataManager = new UserDataManager(quinoaContext);
        if (!userDataManager.hasUserId()) {
            tracer.trace("Missing user id - skipping execution");
            return GcmNetworkManager.RESULT_FAILURE;
        }
        String userId = userDataManager.getUserId();
        FileUtil fileUtil = new FileUtil();

        new PreferencesEventDataFileKeeper(quinoaContext, VisitDetectorBuilder.EVENT_FILE_KEY).resetFileName();
        List<File> activeFiles = getActiveFiles();

        boolean success = true;
        for (EventType eventType : EventType.values()) {
            File directory = quinoaContext.getEventDirectory(eventType);
            EventDataDirectory eventDataDirectory = new EventDataDirectory(directory);
            Collection<File> finishedFiles = fileUtil.getFilesExcept(
                    eventDataDirectory.getFiles(EventFileType.REGULAR, EventFileType.CONTINUOUS), activeFiles);
            new DirectoryLogZipper(directory, quinoaContext.getAppId(), userId).compressDirectory(finishedFiles, fileUtil);
            fileUtil.concatenateGzippedFiles(eventDataDirectory.getFiles(EventFileType.ZIPPED), MAX_UPLOAD_SIZE_BYTES);
            for (File zippedFile : eventDataDirectory.getFiles(EventFileType.ZIPPED)) {
                if (upload(quinoaContext, userId, zippedFile)) {
                    zippedFile.delete();
                } else {
                    success = false;
                }
            }
        }

        new ScheduledServiceManager(quinoaContext).saveLastExecutionTime(TAG);
        if (taskParams.getExtras() != null && taskParams.getExtras().getBoolean(EXTRA_DATA_COLLECTION_VERIFICATION, false)) {
            new DataCollectionVerification(quinoaContext).showNotification(
                    success ? "Events uploaded" : "Uploading events failed", false);
        }
        return success ? GcmNetworkManager.RESULT_SUCCESS : GcmNetworkManager.RESULT_FAILURE;
    }

    private List<File> getActiveFiles() {
        List<File> activeFiles = new ArrayList<>();
        for (IEventDataRecorder eventDataRecorder : new IEventDataRecorder[]{
                ContinuousEventsService.mEventDataRecorder, VisitToTimedPullerService.mEventDataRecorder}) {
            File activeFile = eventDataRecorder != null ? eventDataRecorder.getActiveFile() : null;
            if (activeFile != null) {
                activeFiles.add(activeFile);
            }
        }
        return activeFiles;
    }

    /**
     * Posts the gzip as it is; true when the server answered 2xx.
     */
    private boolean upload(QuinoaContext quinoaContext, String userId, File zippedFile) {
        try {
            Request request = new Request.Builder()
                    .url(QuinoaSettingsManager.getInstance().getEventUploadEndpoint())
                    .post(RequestBody.create(GZIP, zippedFile))
                    .build();
            OkHttpClient okHttpClient = OkHttpSingleton.getInstance().getOkHttpClient().newBuilder()
                    .addInterceptor(new QueryParamsInterceptor(quinoaContext, userId))
                    .build();
            Response response = okHttpClient.newCall(request).execute();
            try {
                tracer.trace("Uploaded " + zippedFile.getName() + ", HTTP Code is " + response.code());
                return response.isSuccessful();
            } finally {
                response.close();
            }
        } catch (Exception e) {
            new HttpExceptionHandler().handle(tracer, e);
            return false;
        }
    }
}
