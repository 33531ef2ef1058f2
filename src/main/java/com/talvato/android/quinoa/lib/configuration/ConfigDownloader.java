/*
 * Fetches the configuration over HTTP and turns the JSON reply into a ConfigSettingsStatusResult.
 * doInBackground builds the URL, sends a GET through a client with query and device-info
 * interceptors, and passes the response to parseResponse; any failure becomes DOWNLOAD_FAILURE. In
 * normal mode the reply's notification is saved, its sensor config is converted into
 * SensorConfigSettings, and onPostExecute passes the result to each registered callback. In
 * device-info mode only the is_sdk_active flag is stored and, when present on success, broadcast
 * to RestartReceiver. The class extends nothing, so the caller must invoke doInBackground and then
 * onPostExecute itself, and doInBackground blocks on the network.
 */
package com.talvato.android.quinoa.lib.configuration;

import android.content.Intent;

import com.talvato.android.quinoa.lib.DeviceServices;
import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.QuinoaSettingsManager;
import com.talvato.android.quinoa.lib.RestartReceiver;
import com.talvato.android.quinoa.lib.SdkManager;
import com.talvato.android.quinoa.lib.Sense360;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.ContinuousComponentType;
import com.talvato.android.quinoa.lib.components.SensorComponentType;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.errors.HttpExceptionHandler;
import com.talvato.android.quinoa.lib.helpers.DeviceInfoParamsInterceptor;
import com.talvato.android.quinoa.lib.helpers.OkHttpSingleton;
import com.talvato.android.quinoa.lib.helpers.QueryParamsInterceptor;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotification;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Download Sense360 configuration JSON from server.
 */
public class ConfigDownloader {

	private static final Tracer TRACER = new Tracer("ConfigDownloader");

	/**
	 * Holds its own copy of the constructor's list, so later changes to that list don't reach it;
	 * addCallback appends more callbacks.
	 */
	private final List<IConfigSettingsStatusCallback> mCallbacks = new ArrayList<>(5);
	private final QuinoaContext mQuinoaContext;
	private final QuinoaNotificationManager mQuinoaNotificationManager;
	private final SdkManager mSdkManager;
	/**
	 * Selects the mode: true handles only the SDK-active flag and skips callbacks, false parses
	 * the full sensor config.
	 */
	private final boolean mLogDeviceInfoAndCheckSdkState;

	public ConfigDownloader(List<IConfigSettingsStatusCallback> updateCallbacks
			, QuinoaContext quinoaContext
			, QuinoaNotificationManager quinoaNotificationManager
			, SdkManager sdkManager
			, boolean logDeviceInfoAndCheckSdkState) {
		mCallbacks.addAll(updateCallbacks);
		mQuinoaContext = quinoaContext;
		mQuinoaNotificationManager = quinoaNotificationManager;
		mSdkManager = sdkManager;
		mLogDeviceInfoAndCheckSdkState = logDeviceInfoAndCheckSdkState;
	}
    
	/**
	 * Only the first request is used; an empty array throws inside the try, and that exception
	 * goes to HttpExceptionHandler and ends as DOWNLOAD_FAILURE like any network error.
	 */
	protected ConfigSettingsStatusResult doInBackground(ConfigDownloadRequest... configDownloadRequests) {

		try {
			HttpUrl httpUrl = buildUrl(configDownloadRequests[0]);

			TRACER.trace("Getting configuration from url " + httpUrl);
			OkHttpClient okHttpClient = getOkHttpClient(configDownloadRequests[0].getUserId());
			Request request = new Request.Builder()
					.url(httpUrl)
					.get()
					.build();
			// execute() blocks the calling thread until the server replies or the call fails.
			Response response = okHttpClient.newCall(request).execute();

			return parseResponse(response);
		} catch (Exception e) {
			HttpExceptionHandler httpExceptionHandler = getHttpExceptionHandler();
			httpExceptionHandler.handle(TRACER, e);
			return new ConfigSettingsStatusResult(ConfigSettingsStatus.DOWNLOAD_FAILURE);
		}
	}
	
    /**
     * mCallbacks is final and never null, so the else branch is taken exactly when device-info
     * mode is on, and callbacks are never called in that mode.
     */
    protected void onPostExecute(ConfigSettingsStatusResult result) {
        if (mCallbacks != null && !mLogDeviceInfoAndCheckSdkState) {
            for(IConfigSettingsStatusCallback callback : mCallbacks) {
                callback.statusChanged(result);
            }
        } else if (mLogDeviceInfoAndCheckSdkState) {
			// A failed download or a reply without the flag sends no broadcast at all.
			if (result.getStatus() == ConfigSettingsStatus.DOWNLOAD_SUCCESS && result.hasSdkActiveValue()) {
				TRACER.trace("Received isSdkActive = " + result.isSdkActive());
				// Example: is_sdk_active true sends FORCE_START, false sends FORCE_STOP.
				Intent intent = mQuinoaContext.createIntent(RestartReceiver.class);
				if (result.isSdkActive()) {
					intent.setAction("com.talvato.android.quinoa.lib.intent.action.FORCE_START");
				} else {
					intent.setAction("com.talvato.android.quinoa.lib.intent.action.FORCE_STOP");
				}
				mQuinoaContext.sendBroadcast(intent);
			}
		}
    }

	/**
	 * newBuilder derives a separate client from the shared singleton, so the per-user interceptors
	 * added here don't affect the singleton's own client.
	 */
	protected OkHttpClient getOkHttpClient(String userId) {
		return OkHttpSingleton.getInstance()
				.getOkHttpClient().newBuilder()
				.addInterceptor(new QueryParamsInterceptor(mQuinoaContext, userId))
				.addInterceptor(getDeviceInfoParamsInterceptor())
				.build();
	}

	DeviceInfoParamsInterceptor getDeviceInfoParamsInterceptor() {
		DeviceServices deviceServices = new DeviceServices(mQuinoaContext);
		SdkManager sdkManager = new SdkManager(mQuinoaContext);
		// The opt-out state is read once, when the interceptor is built, so requests on this
		// client see the value from that moment.
		boolean isUserOptedOut = Sense360.isUserOptedOut(mQuinoaContext.getContext());
		return  new DeviceInfoParamsInterceptor(deviceServices, sdkManager, isUserOptedOut);
	}

	HttpExceptionHandler getHttpExceptionHandler() {
		return new HttpExceptionHandler();
	}

	protected String getBaseUrl() {
		return QuinoaSettingsManager.getInstance().getConfigurationEndpoint();
	}

	/**
	 * Example: with Wi-Fi connected and feature 7 the query gains w=true&test=7; with no feature
	 * only w=true or w=false is added. HttpUrl.parse returns null for an invalid base URL, so
	 * newBuilder then throws, and doInBackground turns that into DOWNLOAD_FAILURE.
	 */
	HttpUrl buildUrl(ConfigDownloadRequest configDownloadRequest) {
		boolean isWifiOn = new DeviceServices(mQuinoaContext).isWifiConnected();
		HttpUrl.Builder urlBuilder = HttpUrl.parse(getBaseUrl()).newBuilder()
				.addQueryParameter("w", Boolean.toString(isWifiOn));
		if (configDownloadRequest.hasTestingFeature()) {
			urlBuilder.addQueryParameter("test",
					String.valueOf(configDownloadRequest.getTestingFeatureId()));
		}
		return urlBuilder.build();
    }
    
    public void addCallback(IConfigSettingsStatusCallback callback)
    {
        mCallbacks.add(callback);
    }

	/**
	 * Any non-2xx code, JSON error or conversion error yields DOWNLOAD_FAILURE; exceptions are
	 * traced, not rethrown.
	 */
	private ConfigSettingsStatusResult parseResponse(Response httpResponse)
    {
        try {
        	String logPrefix = mLogDeviceInfoAndCheckSdkState ? "Log Device Info and Check SDK State " : "";
			TRACER.trace(logPrefix + "HTTP Code is " + httpResponse.code());
			if (httpResponse.isSuccessful()) {

				// string() reads the whole body and closes it, so only the unsuccessful path needs
				// the explicit close below.
				String httpResponseString = httpResponse.body().string();
				TRACER.trace("Received response: " + httpResponseString);

				ConfigDownloadResponse configDownloadResponse =
						GlobalGson.INSTANCE.fromJson(httpResponseString, ConfigDownloadResponse.class);

				// Device-info mode stores the flag, which is null when the reply lacks it, and
				// returns a result without sensor settings.
				if (mLogDeviceInfoAndCheckSdkState) {
					mSdkManager.setSdkActive(configDownloadResponse.getIsSdkActive());
					return new ConfigSettingsStatusResult(ConfigSettingsStatus.DOWNLOAD_SUCCESS, null, configDownloadResponse.getIsSdkActive());
				} else {
					QuinoaNotification notification = configDownloadResponse.getNotification();
					TRACER.trace("Received notification: " + notification);
					// The notification is saved before conversion, so it is kept even when the
					// sensor config then fails to convert and the result is a failure.
					mQuinoaNotificationManager.saveNotification(notification);

					SensorConfigSettings sensorConfigSettings
							= convertToSensorConfigSettings(configDownloadResponse.getSensorConfigDownloadResponse());

					return new ConfigSettingsStatusResult(ConfigSettingsStatus.DOWNLOAD_SUCCESS, sensorConfigSettings);
				}
            }
			httpResponse.body().close();
        } catch (Exception e) {
            TRACER.traceError(e);
        }
        return new ConfigSettingsStatusResult(ConfigSettingsStatus.DOWNLOAD_FAILURE);
    }

    @SuppressWarnings("unchecked")
    private SensorConfigSettings convertToSensorConfigSettings(SensorConfigDownloadResponse response) throws ConfigDownloadException {
        if (response == null) {
            throw new ConfigDownloadException("Sensor config cannot be null.");
        }
        Integer id = response.getId();
        String name = response.getName();
        if (id == null) {
            throw new ConfigDownloadException("Missing config id");
        }
        // The cast is unchecked, so a section that is not a JSON object throws ClassCastException
        // here, which also ends as a failure.
        Map<String, Object> locationAndAppUsage = (Map<String, Object>) response.getSettings().get("COMPONENTS");
        if (locationAndAppUsage == null) {
            throw new ConfigDownloadException("Missing component settings");
        }
        Map<String, Object> generalConfigs = (Map<String, Object>) response.getSettings().get("GENERAL");
        if (generalConfigs == null) {
            throw new ConfigDownloadException("Missing general settings");
        }
        Map<String, Object> continuousComponents = (Map<String, Object>) response.getSettings().get("CONTINUOUS");
        if (continuousComponents == null) {
            throw new ConfigDownloadException("Missing continuous settings");
        }

        SensorConfigSettings sensorConfigSettings = new SensorConfigSettings(id, name);
        addComponents(sensorConfigSettings, locationAndAppUsage);
        addGeneralConfigs(sensorConfigSettings, generalConfigs);
        addContinuousComponents(sensorConfigSettings, continuousComponents);
        TRACER.trace("Converted response: " + sensorConfigSettings);
        return sensorConfigSettings;
    }

    @SuppressWarnings("unchecked")
    private void addComponents(SensorConfigSettings s, Map<String, Object> m) {
        for (String key : m.keySet()) {
            SensorComponentType sensorComponentType = SensorComponentType.getByName(key);
            if (sensorComponentType != null) {
                s.addSensorSection(sensorComponentType, (Map<String, Object>) m.get(key));
            } else {
                TRACER.traceError(new ConfigDownloadException("Missing SensorComponentType for " + key));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void addGeneralConfigs(SensorConfigSettings s, Map<String, Object> m) {
        for (String key : m.keySet()) {
            GeneralConfigType generalConfigType = GeneralConfigType.getByName(key);
            if (generalConfigType != null) {
                s.addGeneralSection(generalConfigType, (Map<String, Object>) m.get(key));
            } else {
                TRACER.traceError(new ConfigDownloadException("Missing GeneralConfigType for " + key));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void addContinuousComponents(SensorConfigSettings s, Map<String, Object> m) {
        for (String key : m.keySet()) {
            ContinuousComponentType continuousComponentType = ContinuousComponentType.getByName(key);
            if (continuousComponentType != null) {
                s.addContinuousSection(continuousComponentType, (Map<String, Object>) m.get(key));
            } else {
                TRACER.traceError(new ConfigDownloadException("Missing ContinuousComponentType for " + key));
            }
        }
    }
}
