/*
 * Turns error events into JSON reports and posts each one separately to a configured URL.
 * sendErrors wraps each ErrorEvent in an ErrorPayload via createPayload, then sendError serializes
 * it with the shared Gson instance and runs a blocking OkHttp call. The URL, user id and Play
 * services version are fixed at construction and reused for every report. The HTTP client and the
 * exception handler come from overridable factory methods.
 */
package com.talvato.android.quinoa.lib.errors.upload;

import android.os.Build;

import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.errors.ErrorEvent;
import com.talvato.android.quinoa.lib.errors.HttpExceptionHandler;
import com.talvato.android.quinoa.lib.errors.upload.fields.ErrorContextField;
import com.talvato.android.quinoa.lib.errors.upload.fields.ErrorNotifierField;
import com.talvato.android.quinoa.lib.errors.upload.fields.ErrorRequestField;
import com.talvato.android.quinoa.lib.errors.upload.fields.ErrorServerField;
import com.talvato.android.quinoa.lib.helpers.OkHttpSingleton;
import com.talvato.android.quinoa.lib.helpers.QueryParamsInterceptor;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ErrorUploader {

    /**
     * Passed to RequestBody.create so the body goes out as UTF-8 JSON.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final Tracer TRACER = new Tracer("ErrorUploader");

    private QuinoaContext mQuinoaContext;

    private final String mUrl;

    private final String mUserId;

    private final int mGmsVersion;

    public ErrorUploader(QuinoaContext context, String url, String userId, int gmsVersion) {
        mQuinoaContext = context;
        mUrl = url;
        mUserId = userId;
        mGmsVersion = gmsVersion;
    }

    /**
     * errors must not be null, since the loop dereferences it; an empty array sends nothing. A
     * failure on one report is caught inside sendError, so the loop goes on to the next.
     */
    public void sendErrors(ErrorEvent[] errors) {
        for (ErrorEvent errorEvent : errors) {
            ErrorPayload errorPayload = createPayload(errorEvent);

            sendError(errorPayload);
        }
    }

    /**
     * Makes a synchronous network call, so Android does not allow it on the main thread. Any
     * exception, from serializing or from connecting, goes to HttpExceptionHandler instead of
     * propagating.
     */
    private void sendError(ErrorPayload errorPayload) {
        try {
            OkHttpClient okHttpClient = getOkHttpClient();

            String payload = GlobalGson.INSTANCE.toJson(errorPayload);

            RequestBody body = RequestBody.create(ErrorUploader.JSON, payload);

            Request request = new Request.Builder()
                    .url(mUrl)
                    .header("X-API-Key", "YOUR_API_KEY")
                    .header("Content-Type", "application/json; charset=utf-8")
                    .header("Accept", "application/json")
                    .post(body)
                    .build();

            // execute blocks until the server answers; a non-2xx status is not thrown, only traced
            // below.
            Response response = okHttpClient.newCall(request).execute();
            TRACER.trace("HTTP Code is " + response.code());
            TRACER.trace("Body " + response.body().string());
        } catch (Exception e) {
            getHttpExceptionHandler().handle(TRACER, e);
        }
    }

    /**
     * Derives a client from the shared singleton and adds a QueryParamsInterceptor built from the
     * context and user id; a new client is built for each report.
     */
    protected OkHttpClient getOkHttpClient() {
        return OkHttpSingleton.getInstance()
                .getOkHttpClient()
                .newBuilder()
                .addInterceptor(new QueryParamsInterceptor(mQuinoaContext, mUserId))
                .build();
    }

    HttpExceptionHandler getHttpExceptionHandler() {
        return new HttpExceptionHandler();
    }

    /**
     * Reads the device model and SDK level from Build at call time and adds the Play services
     * version given to the constructor. The notifier section is the shared STANDARD constant and
     * the server section is a fresh default-constructed ErrorServerField.
     */
    private ErrorPayload createPayload(ErrorEvent errorEvent) {
        ErrorContextField contextField = new ErrorContextField(
                mUserId,
                1,
                Build.MODEL,
                mGmsVersion,
                Build.VERSION.SDK_INT);

        ErrorRequestField requestField = new ErrorRequestField(contextField);

        return new ErrorPayload(
                errorEvent,
                ErrorNotifierField.STANDARD,
                requestField,
                new ErrorServerField());
    }

}
