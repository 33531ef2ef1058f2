/*
 * Uploads log files to the server on a background thread and hands the result to an optional
 * listener on the main thread. doInBackground first sends each gzipped file from the app-wide
 * LogsFileHandler, then each file the handler lists as failed to upload. A file is deleted only
 * after the server accepts it; any file that fails is left on disk.
 */
package com.quanovia.quanovia.logging;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quanovia.quanovia.App;
import com.quanovia.quanovia.ServerAccess;
import com.quanovia.quanovia.data.network.WelrevikApi;
import com.quanovia.quanovia.logging.logsfileshandler.LogsFileHandler;

import java.io.File;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public class LogsAsyncTask extends AsyncTask<String, Integer, Boolean> {
    private final WelrevikApi welrevikApi;
    LogsFileHandler logsFileHandler;
    private final UploadCompleteListener uploadComplete;

    public LogsAsyncTask(Context context, UploadCompleteListener uploadCompleteListener) {
        logsFileHandler = App.getInstance().getLogsFileHandler();
        this.welrevikApi = ServerAccess.getInstance().getApi();
        uploadComplete = uploadCompleteListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        for (File file : logsFileHandler.getGZippedFiles()) {
            boolean uploadSucced = uploadFileToServer(file);
            if (uploadSucced) {
                // The file is deleted only after a successful response, so a file whose upload
                // fails is not lost.
                file.delete();
            }
        }
        retryToUploadFileWasFailed();
        // The loops always finish and this returns true, so the listener receives true even when
        // some uploads returned false.
        return true;
    }

    private void retryToUploadFileWasFailed() {
        for (File file : logsFileHandler.getFailedToUploadFiles()) {
            boolean uploadSucced = uploadFileToServer(file);
            if (uploadSucced) {
                file.delete();
            }
        }
    }

    /**
     * Sends the file as the multipart part "log" with the synchronous execute(), which blocks and
     * so needs this background thread. It returns true only for a 2xx response; a non-2xx code or
     * any thrown exception gives false, and exceptions are also reported to Crashlytics.
     */
    private boolean uploadFileToServer(File file) {
        try {
            Call<ResponseBody> logAsCall = welrevikApi.SendLog(
                    ServerAccess.getFilePart("log", "application/text", file));
            Response<ResponseBody> logUploadResponse = logAsCall.execute();
            Timber.i("Upload log to server response: code=%s, responseMessage=%s",
                    logUploadResponse.code(), logUploadResponse.message());
            return logUploadResponse.isSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }


    @Override
    protected void onPostExecute(Boolean aVoid) {
        super.onPostExecute(aVoid);
        // A null listener is allowed, and then the result is dropped.
        if (uploadComplete != null)
            this.uploadComplete.Complete(aVoid);
    }

    public interface UploadCompleteListener {
        void Complete(boolean success);
    }
}
