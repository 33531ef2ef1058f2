/*
 * Runs as a GCM network task that either downloads the SDK configuration or, for tasks whose tag
 * marks device-info logging, reports device info and reads back whether the SDK should be active.
 * runTask first builds a fresh QuinoaContext, and the factory methods below all read it from the
 * mQuinoaContext field, so they must run only after that assignment. The task fails early without
 * a user id. Otherwise ConfigSettingsLoader performs the download with a ConfigDownloader built
 * for the request kind, and a testing-feature run ends by broadcasting the outcome. initializeTask
 * re-enables every periodic service.
 */
package com.talvato.android.quinoa.lib.configuration;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.talvato.android.quinoa.lib.BaseGcmTaskService;
import com.talvato.android.quinoa.lib.ConfigDownloadedReceiver;
import com.talvato.android.quinoa.lib.PeriodicServiceScheduler;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.ScheduledServiceManager;
import com.talvato.android.quinoa.lib.SdkManager;
import com.talvato.android.quinoa.lib.UserDataManager;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotificationManager;
import com.talvato.android.quinoa.lib.testing.TestingFeatureType;

import java.io.File;
import java.util.Collections;

public class ConfigDownloadService extends BaseGcmTaskService {

	/**
	 * Also the key under which the last execution time of a regular download is saved.
	 */
	public static final String TAG = "ConfigDownloadService";
	/**
	 * Matched with contains, so any task tag that includes this string takes the device-info path.
	 */
	public static final String LOG_DEVICE_INFO_AND_CHECK_SDK_STATE_TAG = "LogDeviceInfoAndCheckSdkState";

	/**
	 * Location of the saved config JSON inside the app's files directory; getLoader hands the same
	 * directory and file name to ConfigSettingsLoader.
	 */
	public static File getConfigFilePath(QuinoaContext quinoaContext) {
		return new File(quinoaContext.getFilesDirectoryPath(), "sense-config.json");
	}

	private QuinoaContext mQuinoaContext;
	
	public ConfigDownloadService() {
	}

	/**
	 * Builds the scheduler from the given context instead of mQuinoaContext, since that field is
	 * assigned only inside runTask.
	 */
	@Override
	public void initializeTask(QuinoaContext context) {
		tracer.trace("Google Play Services or app is updated: rescheduling all services");
		PeriodicServiceScheduler periodicServiceScheduler = createPeriodicServiceScheduler(context);
		periodicServiceScheduler.enableAll();
	}

	@Override
	public int runTask(TaskParams taskParams) {
		String tag = taskParams.getTag();
		boolean logDeviceInfoAndCheckSdkStateRequest = tag.contains(LOG_DEVICE_INFO_AND_CHECK_SDK_STATE_TAG);
		if (logDeviceInfoAndCheckSdkStateRequest) {
			tracer.trace("Starting Logging Device Info");
		} else {
			tracer.trace("Starting Downloading Config");
		}
		// Must come before any of the factory methods below, since each of them reads
		// mQuinoaContext.
		mQuinoaContext = createQuinoaContext();
		UserDataManager userDataManager = getUserDataManager();
		// Without a user id no request is made: RESULT_FAILURE is returned and nothing is saved or
		// broadcast.
		if (!userDataManager.hasUserId())
		{
			tracer.trace("Missing user id - skipping execution");
			return GcmNetworkManager.RESULT_FAILURE;
		}
		Bundle extras = taskParams.getExtras();
		TestingFeatureType testingFeatureType = null;
		// A task carrying a testing feature is a one-off run and leaves the last execution time
		// alone; a plain download without that extra records it under TAG, and a device-info run
		// records nothing.
		if (extras != null && extras.containsKey("extra_testing_feature")) {
			testingFeatureType = (TestingFeatureType) extras.get("extra_testing_feature");
		} else if (!logDeviceInfoAndCheckSdkStateRequest){
			ScheduledServiceManager scheduledServiceManager = getScheduledServiceManager();
			scheduledServiceManager.saveLastExecutionTime(TAG);
		}
		ConfigSettingsLoader configSettingsLoader = getLoader();
		ConfigDownloader configDownloader = getDownloader(logDeviceInfoAndCheckSdkStateRequest);
		// Feature id 0 stands for no testing feature, the same convention
		// ConfigDownloadRequest.hasTestingFeature checks.
		boolean configDownloaded = configSettingsLoader.download(
				userDataManager.getUserId(),
				testingFeatureType == null ? 0 : testingFeatureType.getId(),
				configDownloader);
		// Only testing-feature runs notify ConfigDownloadedReceiver, and they do so whether the
		// download succeeded or failed.
		if (testingFeatureType != null) {
			notifyDownloadCompleted(testingFeatureType, configDownloaded);
		}
		// The loader's boolean maps directly to the GCM result code.
		return configDownloaded ? GcmNetworkManager.RESULT_SUCCESS : GcmNetworkManager.RESULT_FAILURE;
	}

	/**
	 * These protected factories can be overridden by a subclass to supply other collaborators.
	 */
	@NonNull
	protected QuinoaContext createQuinoaContext() {
		return new QuinoaContext(getApplicationContext());
	}

	/**
	 * The downloader starts with an empty callback list; addCallback is the only way to register
	 * one afterwards.
	 */
	@NonNull
	protected ConfigDownloader getDownloader(boolean logDeviceInfoAndCheckSdkStateRequest) {
		return new ConfigDownloader(Collections.<IConfigSettingsStatusCallback>emptyList(),
				mQuinoaContext,
				new QuinoaNotificationManager(mQuinoaContext),
				new SdkManager(mQuinoaContext),
				logDeviceInfoAndCheckSdkStateRequest);
	}

	/**
	 * Wires the scheduler and the file writer the loader needs; the directory and
	 * "sense-config.json" name match getConfigFilePath.
	 */
	@NonNull
    protected ConfigSettingsLoader getLoader() {
		File configDirectory = new File(mQuinoaContext.getFilesDirectoryPath());
		AlarmManager alarmManager = mQuinoaContext.getAlarmManager();
		GcmNetworkManager gcmNetworkManager = mQuinoaContext.getGcmNetworkManager();
		ConfigFileReader configFileReader = new ConfigFileReader();
		ScheduledServiceManager scheduledServiceManager = new ScheduledServiceManager(mQuinoaContext);
		PeriodicServiceScheduler periodicServiceScheduler = new PeriodicServiceScheduler(
				mQuinoaContext, alarmManager, gcmNetworkManager, configFileReader, scheduledServiceManager);
		return new ConfigSettingsLoader(mQuinoaContext, new ConfigFileWriter(),
				periodicServiceScheduler,
				configDirectory, "sense-config.json");
    }

	@NonNull
	protected UserDataManager getUserDataManager() {
		return new UserDataManager(mQuinoaContext);
	}

	protected ScheduledServiceManager getScheduledServiceManager() {
		return new ScheduledServiceManager(mQuinoaContext);
	}

	/**
	 * Same wiring as the scheduler inside getLoader, but built from the given context so it works
	 * before mQuinoaContext is set.
	 */
	protected PeriodicServiceScheduler createPeriodicServiceScheduler(QuinoaContext quinoaContext) {
		AlarmManager alarmManager = quinoaContext.getAlarmManager();
		GcmNetworkManager gcmNetworkManager = quinoaContext.getGcmNetworkManager();
		ConfigFileReader configFileReader = new ConfigFileReader();
		ScheduledServiceManager scheduledServiceManager = new ScheduledServiceManager(quinoaContext);
		return new PeriodicServiceScheduler(quinoaContext, alarmManager, gcmNetworkManager, configFileReader, scheduledServiceManager);
	}

	/**
	 * Explicit broadcast to ConfigDownloadedReceiver carrying the success flag under
	 * "extra_success" and the feature type under the same "extra_testing_feature" key the task
	 * extras use.
	 */
	private void notifyDownloadCompleted(TestingFeatureType testingFeatureType, boolean configUpdated) {
		Intent result = new Intent(getApplicationContext(), ConfigDownloadedReceiver.class);
		result.putExtra("extra_success", configUpdated);
		result.putExtra("extra_testing_feature", testingFeatureType);
		mQuinoaContext.getContext().sendBroadcast(result);
	}
}
