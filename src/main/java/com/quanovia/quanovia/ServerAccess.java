/*
 * Lazily created, process-wide holder of the HTTP stack: one OkHttp client, the Retrofit-built
 * WelrevikApi on top of it, a cache of channel info, and location and distance settings. Every
 * request goes through RequestInterceptor, which adds the token, version and user-agent headers,
 * then through Chucker and a body-level logger. The constructor reads the package version name
 * once into a static field that every later APP-VERSION header uses. Static helpers turn a failed
 * call into a ServerError or a display string and build multipart file parts.
 */
package com.quanovia.quanovia;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.chuckerteam.chucker.api.ChuckerInterceptor;
import com.google.gson.Gson;
import com.quanovia.quanovia.data.model.api.CallError;
import com.quanovia.quanovia.data.model.api.HttpError;
import com.quanovia.quanovia.data.model.api.NetworkError;
import com.quanovia.quanovia.data.model.api.UnexpectedError;
import com.quanovia.quanovia.data.model.api.responses.ChannelInfo;
import com.quanovia.quanovia.data.model.api.responses.DistanceLimit;
import com.quanovia.quanovia.data.model.api.responses.ServerError;
import com.quanovia.quanovia.data.network.WelrevikApi;
import com.quanovia.quanovia.logging.WelrevikHttpLoggingInterceptor;
import com.quanovia.quanovia.utils.DeviceIdFetcher;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;
import com.quanovia.quanovia.utils.TokenUtils;
import com.quanovia.quanovia.utils.Welrevik;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServerAccess {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ServerAccess sInstance;
    /**
     * Null until setChannelList runs; getChannelList covers that case with an empty list.
     */
    private HashMap<String, ChannelInfo> mChannels;
    private boolean mLocationRequired;

    public boolean isLocationRequired() {
        return mLocationRequired;
    }

    public DistanceLimit getDistanceLimit() {
        return mDistanceLimit;
    }

    private DistanceLimit mDistanceLimit;

    /**
     * Logs "channel_list_loaded" with the channel count before storing the map; a null map throws
     * at size(). The map is kept by reference, so later changes by the caller show up in
     * getChannelList.
     */
    public void setChannelList(HashMap<String, ChannelInfo> channels) {
        Bundle bundle = new Bundle();
        bundle.putInt("amount", channels.size());
        EventUtils.logEvent("channel_list_loaded", bundle);
        mChannels = channels;
    }

    public Collection<ChannelInfo> getChannelList() {
        // When a map is set, this returns its live values view rather than a copy.
        return mChannels == null ? new ArrayList<ChannelInfo>() : mChannels.values();
    }

    private final Retrofit restAdapter;
    private final WelrevikApi welrevikApi;
    private OkHttpClient mOkHttpClient;

    public WelrevikApi getApi() {
        return welrevikApi;
    }

    private ServerAccess() {

        // OkHttp runs application interceptors in the order they are added, so the headers set by
        // RequestInterceptor are already on the request when Chucker and the logger see it. Read
        // and write timeouts are 30 seconds; the connect timeout keeps OkHttp's default.
        mOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new RequestInterceptor())
                .addInterceptor(new ChuckerInterceptor(App.getInstance()))
                .addInterceptor(getLoggingInterceptor())
                .build();

        // Retrofit rejects a base URL whose path does not end in "/", so Welrevik.getApiHostName
        // must return one that does.
        restAdapter = new Retrofit.Builder()
                .client(mOkHttpClient)
                .baseUrl(Welrevik.getApiHostName())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Fills the static appVersion read by RequestInterceptor; until it runs, the header would
        // carry "invalid".
        updateAppVersionName();

        welrevikApi = restAdapter.create(WelrevikApi.class);

    }


    private static Interceptor getLoggingInterceptor() {
        WelrevikHttpLoggingInterceptor httpLoggingInterceptor = new WelrevikHttpLoggingInterceptor(message -> {
            if (message.contains("name=\"password\"")) {
                final String[] split = message.split(System.lineSeparator());
                final StringBuilder builder = new StringBuilder();
                for (int i = 0; i < split.length - 2; i++) {
                    String s = split[i];
                    builder.append(s).append(System.lineSeparator());
                }
                builder.append("password value is hidden").append(System.lineSeparator()).append(split[split.length - 1]);
            }
        });
        // BODY level passes whole request and response bodies to the callback above.
        httpLoggingInterceptor.setLevel(WelrevikHttpLoggingInterceptor.Level.BODY);
        return httpLoggingInterceptor;
    }

    /**
     * "invalid" marks that the version is not read yet; it stays so if the package lookup fails.
     */
    private static String appVersion = "invalid";

    private void updateAppVersionName() {
        // Extract app version from package data
        if ( appVersion.equals("invalid") ) {
            try {
                appVersion = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // do nothing
            }
        }
    }

    /**
     * Synchronized so that concurrent first callers cannot create two clients.
     */
    public static synchronized ServerAccess getInstance() {
        if (sInstance == null) {
            sInstance = new ServerAccess();
        }

        return sInstance;
    }

    /**
     * Cancels queued and running calls on the shared client, which includes every call made
     * through getApi.
     */
    public void cancelAllRequests() {
        mOkHttpClient.dispatcher().cancelAll();
    }

    /**
     * Returns the error's own message, or the remotely configured "asset_server_fail_text" when
     * that message is empty; a null message throws at isEmpty.
     */
    public static String parseError(CallError error) {
        String result = error.getMessage();
        if (error instanceof HttpError) {

        } else if (error instanceof NetworkError) {
            if (((NetworkError) error).getT() != null && ((NetworkError) error).getT().getMessage() != null) {
                ((NetworkError) error).getT().getMessage();
            }
        } else if (error instanceof UnexpectedError) {
            if (((UnexpectedError) error).getT() != null && ((UnexpectedError) error).getT().getMessage() != null) {
                ((UnexpectedError) error).getT().getMessage();
            }
        }
        return result.isEmpty() ? FirebaseCfg.getString("asset_server_fail_text") : result;
    }

    private static class RequestInterceptor implements Interceptor {

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            // The TOKEN header is sent only when a token exists, so requests before login go out
            // without it.
            if (TokenUtils.INSTANCE.hasAuthToken()) {
                builder.addHeader("TOKEN", TokenUtils.INSTANCE.getAuthToken());
            }

            builder.addHeader("APP-VERSION", appVersion);
            // AUDIO-VERSION is the fixed value 2 on every request.
            builder.addHeader("AUDIO-VERSION", String.valueOf(2));
            // add useragent
            String userAgentInfo = System.getProperty("http.agent");
            if (userAgentInfo != null) {
                builder.addHeader("User-Agent", userAgentInfo);
            }

            DeviceIdFetcher.getDeviceId();


            Request request = builder.build();
            HttpUrl url = request.url()
                    .newBuilder()
                    .build();
            // Passes the built request on to the next interceptor in the chain and returns its
            // response unchanged.
            return chain.proceed(request
                    .newBuilder()
                    .url(url)
                    .build());

        }
    }


    /**
     * The error body is parsed as JSON only when Content-Type contains "application/json"; another
     * type, a missing body or a parse exception each give an empty ServerError. Gson returns null
     * for empty body text.
     */
    public static ServerError getServerError(Response<?> response) {
        String contentType = response.headers().get("content-type");
        if (contentType != null && contentType.contains("application/json")) {
            Gson gson = new Gson();
            // try-with-resources closes the error body; string() consumes it, so it cannot be read
            // again later.
            try (ResponseBody responseBody = response.errorBody()) {
                if (responseBody == null) {
                    return new ServerError();
                }
                try {
                    return gson.fromJson(responseBody.string(), ServerError.class);
                } catch (Exception ignore) {}
            }
        }
        return new ServerError();
    }

    /**
     * The file's own name is sent as the part's filename, and its contents are read from disk when
     * the request is written.
     */
    public static MultipartBody.Part getFilePart(String partName, String fileMimeType, File file) {
        RequestBody requestBody = RequestBody.create(MediaType.parse(fileMimeType), file);
        return MultipartBody.Part.createFormData(partName, file.getName(), requestBody);
    }

    /**
     * Same as the overload above, but the filename in the part's Content-Disposition comes from
     * the caller rather than from the file.
     */
    public static MultipartBody.Part getFilePart(String partName, String fileMimeType, File file, String fileName) {
        RequestBody requestBody = RequestBody.create(MediaType.parse(fileMimeType), file);
        return MultipartBody.Part.createFormData(partName, fileName, requestBody);
    }

}
