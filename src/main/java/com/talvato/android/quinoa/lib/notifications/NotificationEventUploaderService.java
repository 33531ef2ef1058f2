/*
 * Runs as a GCM network task that uploads one notification event. runTask rebuilds the event from
 * the task extras and sends it as a GET with query parameters to the configured endpoint. The
 * request goes through the shared OkHttp client extended with a QueryParamsInterceptor, and the
 * event is deleted from QuinoaNotificationEventsManager only after a successful response.
 * mQuinoaContext is set at the start of runTask, so getUserId_2, getAppId,
 * getNotificationEventsManager and getOkHttpClient are only usable after that point.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.QuinoaSettingsManager;
import com.talvato.android.quinoa.lib.UserDataManager;
import com.talvato.android.quinoa.lib.errors.HttpExceptionHandler;
import com.talvato.android.quinoa.lib.helpers.OkHttpSingleton;
import com.talvato.android.quinoa.lib.helpers.QueryParamsInterceptor;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A Servce to handle uploading of notification events see {@link QuinoaNotificationEvent} to our webservice.
 */
public class NotificationEventUploaderService extends BaseGcmTaskService {

    /**
     * These keys must match the ones NotificationEventsCheckerReceiver writes when it schedules
     * the task.
     */
    public static final String EXTRA_EVENT_ACTION_ID = "extra_event_action_id";
    public static final String EXTRA_NOTIFICATION_ID = "extra_notification_id";
    public static final String EXTRA_EVENT_TIMESTAMP = "extra_event_timestamp";

    private QuinoaContext mQuinoaContext;

    @Override
    public void initializeTask(QuinoaContext quinoaContext) {}

    @Override
    public int runTask(TaskParams taskParams) {
        // Stays a failure when executeRequest returns null after an exception or when the status
        // is not 2xx.
        int result = GcmNetworkManager.RESULT_FAILURE;
        mQuinoaContext = new QuinoaContext(getApplicationContext());

        QuinoaNotificationEvent notificationEvent = getNotificationEventFromBundle(taskParams.getExtras());

        Response response = executeRequest(notificationEvent);
        if (response != null && response.isSuccessful()) {
            result = GcmNetworkManager.RESULT_SUCCESS;
        }

        // On failure the event is left in storage, so a later NotificationEventsCheckerReceiver
        // run finds it and schedules it again.
        if (result == GcmNetworkManager.RESULT_SUCCESS) {
            QuinoaNotificationEventsManager notificationEventsManager = getNotificationEventsManager();
            notificationEventsManager.removeNotificationEvent(notificationEvent);
        }

        return result;
    }

    private QuinoaNotificationEvent getNotificationEventFromBundle(Bundle bundle) {
        String notificationId = bundle.getString(EXTRA_NOTIFICATION_ID);
        // Absent keys read as 0 for the action and timestamp and as null for the notification id.
        int actionId = bundle.getInt(EXTRA_EVENT_ACTION_ID);
        long eventTimestamp = bundle.getLong(EXTRA_EVENT_TIMESTAMP);
        return new QuinoaNotificationEvent(notificationId, actionId, eventTimestamp);
    }

    protected String getUserId_2() {
        UserDataManager userDataManager = new UserDataManager(mQuinoaContext);
        return userDataManager.getUserId();
    }

    protected String getAppId() {
        return mQuinoaContext.getAppId();
    }

    protected HttpUrl buildUrl(QuinoaNotificationEvent notificationEvent) {
        // getBaseUrl must return a valid http or https URL, because HttpUrl.parse yields null
        // otherwise.
        HttpUrl.Builder uriBuilder = HttpUrl.parse(getBaseUrl()).newBuilder();
        // Values are percent-encoded by HttpUrl; event "n1", action 2, timestamp 1000 yields
        // base?p=2&ts=1000&act=2&nid=n1, plus whatever the interceptor adds.
        uriBuilder.addQueryParameter("p", "2");
        uriBuilder.addQueryParameter("ts", String.valueOf(notificationEvent.getEventTimestamp()));
        uriBuilder.addQueryParameter("act", String.valueOf(notificationEvent.getActionId()));
        uriBuilder.addQueryParameter("nid", notificationEvent.getNotificationId());

        return uriBuilder.build();
    }

    /**
     * Get the base url to the endpoint used for uploading {@link QuinoaNotificationEvent}s
     * @return the endpoint url
     */
    protected String getBaseUrl() {
        return QuinoaSettingsManager.getInstance().getNotificationEventUploadEndpoint();
    }

    protected QuinoaNotificationEventsManager getNotificationEventsManager() {
        return new QuinoaNotificationEventsManager(mQuinoaContext);
    }

    protected Response executeRequest(QuinoaNotificationEvent notificationEvent) {
        HttpUrl uriBuilder = buildUrl(notificationEvent);
        tracer.trace("Uploading notification event to url " + uriBuilder);

		try {
            Request request = new Request.Builder()
                    .url(uriBuilder)
                    .get()
                    .build();
            Call call = getOkHttpClient().newCall(request);
            Response response = call.execute();
            tracer.trace("HTTP Code is " + response.code());
            // string() reads and closes the body, so callers of this method can rely only on the
            // status of the returned response.
            tracer.trace("Body " + response.body().string());

            return response;

		} catch (Exception exception) {
			HttpExceptionHandler httpExceptionHandler = getHttpExceptionHandler();
			httpExceptionHandler.handle(tracer, exception);
		}
		return null;
    }

    protected OkHttpClient getOkHttpClient() {
        // newBuilder derives a client from the singleton's configuration, sharing its connection
        // pool, and adds an interceptor built from the context and user id.
        QueryParamsInterceptor interceptor = new QueryParamsInterceptor(getQuinoaContext(), getUserId_2());
        return OkHttpSingleton.getInstance().getOkHttpClient().newBuilder().addInterceptor(interceptor).build();
    }

    HttpExceptionHandler getHttpExceptionHandler() {
        return new HttpExceptionHandler();
    }

    QuinoaContext getQuinoaContext() {
        return mQuinoaContext;
    }
}
