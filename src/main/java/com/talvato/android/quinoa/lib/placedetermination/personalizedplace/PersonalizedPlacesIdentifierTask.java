/*
 * Sends a personalised-places request to a configured endpoint and stores the home and work places
 * the server returns. doInBackground gzips the request body and posts it as an octet stream with a
 * gzip Content-Encoding header. The client used is derived from the shared OkHttp client, with
 * 30-second timeouts and a query-parameter interceptor for this user. A successful, non-empty
 * reply is parsed with Gson; any exception goes to an HttpExceptionHandler and yields null.
 * onPostExecute takes that result and saves whichever places are present. The class extends
 * nothing, so the caller must run the two methods in that order itself.
 */
package com.talvato.android.quinoa.lib.placedetermination.personalizedplace;

import android.text.TextUtils;

import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.QuinoaSettingsManager;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.errors.HttpExceptionHandler;
import com.talvato.android.quinoa.lib.helpers.IOUtils;
import com.talvato.android.quinoa.lib.helpers.OkHttpSingleton;
import com.talvato.android.quinoa.lib.helpers.QueryParamsInterceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PersonalizedPlacesIdentifierTask {

    private static final Tracer TRACER = new Tracer("PersonalizedPlacesIdentifierTask");
    /**
     * Thirty seconds in milliseconds, used for both the read and the connect timeout.
     */
    private static final int TIMEOUT_MS = (int) TimeConstants.SECOND.numMs(30L);

    private String mUserId;
    private PersonalizedPlacesManager mPlacesManager;
    private QuinoaContext mQuinoaContext;

    public PersonalizedPlacesIdentifierTask(QuinoaContext quinoaContext,
                                            PersonalizedPlacesManager personalizedPlacesManager, String userId) {
        mQuinoaContext = quinoaContext;
        mPlacesManager = personalizedPlacesManager;
        mUserId = userId;
    }

    /**
     * Read from settings on each call rather than cached, so a changed endpoint applies to the
     * next request.
     */
    protected String getUrl()
    {
        return QuinoaSettingsManager.getInstance().getPersonalizedPlacesEndpoint();
    }

    /**
     * Only params[0] is used. An empty array throws before the try block, so that case never
     * reaches the exception handler.
     */
    public PersonalizedPlacesResponse doInBackground(PersonalizedPlacesRequest... params) {
        String url = getUrl();
        PersonalizedPlacesResponse personalizedPlacesResponse = null;

        TRACER.trace("Identifying personalized places " + url);
        String requestBody = params[0].getBody();
        TRACER.trace("Identifying personalized request: " + params[0].getBody());

        try {
            OkHttpClient okHttpClient = getOkHttpClient();

            // The body is compressed by hand, which is why the Content-Encoding header below tells
            // the server how to read it.
            byte[] gzipBody = IOUtils.gzip(requestBody);
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), gzipBody);

            Request request = new Request.Builder()
                    .url(url)
                    .header("Content-Encoding", "gzip")
                    .post(body)
                    .build();

            // execute blocks until a reply or a timeout, so this method has to run off the main
            // thread.
            Response response = okHttpClient.newCall(request).execute();
            personalizedPlacesResponse = parseResponse(response);
        } catch (Exception e) {
            // Network, gzip and parsing failures all land here, and the method then returns null.
            HttpExceptionHandler handler = getHttpExceptionHandler();
            handler.handle(TRACER, e);
        }

        return personalizedPlacesResponse;
    }

    public void onPostExecute(PersonalizedPlacesResponse personalizedPlacesResponse) {
        // if no exception and server returns success
        if (personalizedPlacesResponse != null) {
            TRACER.trace("Received response: " + personalizedPlacesResponse);
            // save home and work places
            if (personalizedPlacesResponse.getHomePlace() != null) {
                // A place missing from the reply leaves the stored one untouched; nothing is
                // cleared.
                mPlacesManager.saveHomePlace(personalizedPlacesResponse.getHomePlace());
            }
            if (personalizedPlacesResponse.getWorkPlace() != null) {
                mPlacesManager.saveWorkPlace(personalizedPlacesResponse.getWorkPlace());
            }
        }
    }

    protected OkHttpClient getOkHttpClient() {
        // newBuilder shares the singleton's connection pool, while these timeouts and the
        // interceptor apply only to the client built here.
        return OkHttpSingleton.getInstance().getOkHttpClient().newBuilder()
                .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .addInterceptor(new QueryParamsInterceptor(mQuinoaContext, mUserId))
                .build();
    }

    /**
     * Package-private factory, so a subclass in the same package can supply its own handler.
     */
    HttpExceptionHandler getHttpExceptionHandler() {
        return new HttpExceptionHandler();
    }

    private PersonalizedPlacesResponse parseResponse(Response response) throws IOException {
        TRACER.trace("Received response with status code: " + response.code());
        // The body is read in full even on an error status so that it can be traced; string()
        // consumes and closes the body.
        String responseBody = response.body().string();
        TRACER.trace("Received response body: " + responseBody);

        // A non-2xx status or an empty body gives null, which onPostExecute treats as nothing to
        // save.
        if(response.isSuccessful() && !TextUtils.isEmpty(responseBody)) {
            return GlobalGson.INSTANCE.fromJson(responseBody, PersonalizedPlacesResponse.class);
        }

        return null;
    }
}
