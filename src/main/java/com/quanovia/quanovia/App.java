/*
 * Application object that sets up the process in onCreate, covering logging, locale, deep links,
 * analytics, crash reporting and push. It then configures Vision with either the TensorFlow Lite
 * detector or a fixed-size legacy mode. It keeps itself in a static field, so other code reaches
 * shared services through getInstance: a main-thread coroutine scope, a single-thread network
 * executor, the current screen, and lazily built event, log-file and tracker objects. The Firebase
 * and CleverTap project is picked from a stored environment string, and a dev or prod value
 * reinitializes both by hand.
 */
package com.quanovia.quanovia;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.PowerManager;
import android.util.Base64;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.CleverTapInstanceConfig;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quanovia.quanovia.logging.Log;
import com.quanovia.quanovia.logging.CrashlyticsLogsTree;
import com.quanovia.quanovia.logging.LogAndroidNoGpu;
import com.quanovia.quanovia.logging.LogToFileTree;
import com.quanovia.quanovia.data.db.ManageEvent;
import com.quanovia.quanovia.logging.logsfileshandler.LogsFileHandler;
import com.quanovia.quanovia.logging.logsfileshandler.LogsFileHandlerImpl;
import com.quanovia.quanovia.managers.AudioSessionManager;
import com.quanovia.quanovia.managers.GeofenceManager;
import com.quanovia.quanovia.scaffold.BaseFragmentActivity;
import com.quanovia.quanovia.utils.DeviceIdFetcher;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.FeatureUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;
import com.quanovia.quanovia.utils.LangSettingsUtils;
import com.quanovia.quanovia.utils.TokenUtils;
import com.quanovia.quanovia.vision.Vision;

import io.branch.referral.Branch;
import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import org.opencv.android.OpenCVLoader;

import timber.log.Timber;

public class App extends Application implements TensorFlowLite.InitCallback {
    /**
     * Set in onCreate after super.onCreate(), so getInstance() returns null before then.
     */
    private static App instance;
    private CoroutineScope applicationCoroutineScope = null;
    private BaseFragmentActivity currentScreen = null;
    /**
     * Single thread, so submitted network tasks run one at a time in submission order.
     */
    private ExecutorService networkIO;
    /**
     * False until the TensorFlow Lite callback reports success; the legacy path sets it false
     * again.
     */
    private boolean shouldUseDeepTv = false;
    private ManageEvent manageEvent;
    private LogsFileHandler logsFileHandler;
    private Tracker tracker;

    @Override
    public void onCreate() {
        Log.INSTANCE.i("beacon-launcher               ", "################# BEACON LAUNCHED #################");
        Log.INSTANCE.i("beacon-config-build           ", "Version: 1.45.0 (build 145009310)");
        // Registered before super.onCreate() and ahead of any activity, so the first activity's
        // lifecycle is already covered.
        ActivityLifecycleCallback.register(this);
        super.onCreate();
        instance = this;
        this.applicationCoroutineScope = CoroutineScopeKt.MainScope();
        this.networkIO = Executors.newSingleThreadExecutor();
        // Timber lines of the earlier classes go to the uploadable log file and to Crashlytics.
        Timber.plant(new LogToFileTree(getLogsFileHandler()), new CrashlyticsLogsTree());
        OpenCVLoader.initLocal();
        Log.INSTANCE.i("beacon-locale                 ", "Using language: " + LangSettingsUtils.getAppUiLang(this));
        Branch.getAutoInstance(this);
        if ("prod".contains("dev")) {
            Branch.enableTestMode();
            Branch.enableLogging();
            Log.INSTANCE.i("beacon-dependency-branch      ", "Enabled Branch test mode");
        }
        Log.INSTANCE.i("beacon-dependency-branch      ", "Branch SDK version: " + Branch.getSdkVersionNumber() + "    plugin: " + Branch.getPluginVersion());
        try {
            // Mode 0 is MODE_PRIVATE. With nothing stored, the default matches neither branch
            // below, and the plain default Firebase app is used. A value holding both words, such
            // as "devprod", takes the dev branch because it is tested first.
            String string = getSharedPreferences("Welrevik_Environment", 0).getString("deeplink_environment_firebase", "DEFAULT");
            if (string.contains("dev")) {
                setupEnv("your-dev-project-id", "YOUR_DEV_FIREBASE_APP_ID", getDecodedApiKey("UVVwElyWFgJOHmZ8HHt1S3EGPSzKC1NTQhKGfUHGqO9jEVF4MXXkQLOvaB8VDQfsZ5coISp="), "YOUR_DEV_CLEVERTAP_ACCOUNT_ID", "YOUR_DEV_CLEVERTAP_TOKEN", "YOUR_DEV_FCM_SENDER_ID");
            } else if (string.contains("prod")) {
                setupEnv("your-prod-project-id", "YOUR_PROD_FIREBASE_APP_ID", getDecodedApiKey("UVVmZxjRJiCABko9YEWZMHTXbU4bUDmvTuANOB3ALRlRLbaXF3IgcWWwRulSOAVhOFsxcng="), "YOUR_PROD_CLEVERTAP_ACCOUNT_ID", "YOUR_PROD_CLEVERTAP_TOKEN", "YOUR_PROD_FCM_SENDER_ID");
            } else {
                FirebaseApp.initializeApp(this);
            }
            FirebaseCfg.initRemoteConfig();
            CleverTapAPI.createNotificationChannel(getApplicationContext(), "Welrevik", "Beacon", "Beacon", 3, false);
            // If any earlier step in this try throws, neither the TensorFlow Lite nor the legacy
            // Vision setup runs; the catch only logs and reports the error.
            if (FeatureUtils.isDeepTvEnabled()) {
                // Passes this app as the callback, so Vision is configured later in
                // onTensorFlowLiteInitComplete or, on failure, by the legacy mode.
                TensorFlowLite.INSTANCE.init(getApplicationContext(), this);
            } else {
                initializeLegacyConfigMode();
            }
        } catch (Exception e) {
            Log.INSTANCE.e("beacon-runtime                ", "App init error: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        DeviceIdFetcher.fetchDeviceIdAsync(null);
        registerRxJavaGlobalErrorHandler();
        // These ON_START and ON_STOP events belong to the whole process rather than one activity,
        // so moving between screens sends neither event.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_STOP) {
                    EventUtils.logEvent("app_background");
                } else if (event == Lifecycle.Event.ON_START) {
                    EventUtils.logEvent("app_resume");
                }
            }
        });
        // Each new auth token refreshes the Crashlytics user id from TokenUtils.
        TokenUtils.INSTANCE.registerOnSetNewAuthTokenListener(new TokenUtils.OnSetNewAuthTokenListener() {
            @Override
            public final void onSetNewAuthToken(String authToken) {
                Log.INSTANCE.v("beacon-auth                   ", "New login with token");
                App.this.setFirebaseCrashlyticsUserId();
            }
        });
        AudioSessionManager.init(this);
        // Stops the audio when the listener leaves the venue (earlier versions started it from their login screen).
        GeofenceManager.init();
    }

    @Override
    public void onTensorFlowLiteInitComplete() {
        Log.INSTANCE.i("beacon-dependency-tflite      ", "Deep TV initialization complete");
        this.shouldUseDeepTv = true;
        // Input size, output rows and columns, and interpreter API all come from TensorFlowLite,
        // unlike the fixed 640 by 640 legacy setup.
        Vision.INSTANCE.init(new Vision.Config.Builder(this).inputImageWidth(TensorFlowLite.INSTANCE.getInputImageWidth()).inputImageHeight(TensorFlowLite.INSTANCE.getInputImageHeight()).useDeepTv(true).numberOfOutputRows(TensorFlowLite.INSTANCE.getNumberOfOutputRows()).numberOfOutputColumns(TensorFlowLite.INSTANCE.getNumberOfOutputColumns()).useInterpreterApi(TensorFlowLite.INSTANCE.getInterpreterApi()).build());
    }

    public boolean shouldUseDeepTv() {
        return this.shouldUseDeepTv;
    }

    /**
     * Used both when deep TV is disabled and when TensorFlow Lite init fails; Vision gets a fixed
     * 640 by 640 input and no deep TV.
     */
    private void initializeLegacyConfigMode() {
        Log.INSTANCE.i("beacon-vision                 ", "Initialize TV detection in legacy mode");
        Log.INSTANCE.record(new LogAndroidNoGpu());
        this.shouldUseDeepTv = false;
        Vision.INSTANCE.init(new Vision.Config.Builder(this).inputImageWidth(640).inputImageHeight(640).useDeepTv(false).build());
    }

    @Override
    public void onTensorFlowLiteInitFailed() {
        initializeLegacyConfigMode();
    }

    /**
     * Sets nothing when no user id is known; any failure is logged and reported, not thrown to the
     * token listener.
     */
    private void setFirebaseCrashlyticsUserId() {
        try {
            String userId = TokenUtils.INSTANCE.getUserId();
            if (userId != null) {
                FirebaseCrashlytics.getInstance().setUserId(userId);
            }
        } catch (Exception e) {
            Log.INSTANCE.e("beacon-dependency-firebase    ", "Error setting user ID");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public ExecutorService getNetworkIOExecutor() {
        return this.networkIO;
    }

    /**
     * The queue of usage events of the earlier versions, made on first use (it restores the stored
     * events).
     */
    public synchronized ManageEvent getManageEvent() {
        // The method is synchronized on the app, so concurrent first calls still build a single
        // instance.
        if (manageEvent == null) {
            manageEvent = new ManageEvent(this);
        }
        return manageEvent;
    }

    /**
     * The rotating log file that the upload sends, made on first use.
     */
    public synchronized LogsFileHandler getLogsFileHandler() {
        // First built during onCreate, where the file-logging Timber tree needs it.
        if (logsFileHandler == null) {
            logsFileHandler = new LogsFileHandlerImpl();
        }
        return logsFileHandler;
    }

    // The key is Base64-encoded twice.
    public String getDecodedApiKey(String str) {
        // Flag 0 is Base64.DEFAULT. The second pass decodes the bytes of the first, and the text
        // is built with the platform default charset.
        byte[] decode = Base64.decode(str, 0);
        return new String(Base64.decode(decode, 0));
    }

    private void registerRxJavaGlobalErrorHandler() {
        RxJavaPlugins.setErrorHandler(throwable -> {
        });
    }

    private void setupEnv(String projectId, String applicationId, String apiKey, String cleverTapAccountId, String cleverTapToken, String fcmSenderId) {
        // Overrides the FCM sender id held by CleverTap's cached manifest info.
        try {
            // Reads a private static singleton. If it is not built yet, the first declared
            // constructor is called with the context and stored back, so later CleverTap calls
            // find this same object with the new sender id.
            Class<?> cls = Class.forName("com.clevertap.android.sdk.ManifestInfo");
            Field declaredField = cls.getDeclaredField("instance");
            declaredField.setAccessible(true);
            Object obj = declaredField.get(null);
            if (obj == null) {
                Constructor<?> constructor = cls.getDeclaredConstructors()[0];
                constructor.setAccessible(true);
                obj = constructor.newInstance(getApplicationContext());
                declaredField.set(null, obj);
            }
            Field declaredField2 = cls.getDeclaredField("fcmSenderId");
            declaredField2.setAccessible(true);
            declaredField2.set(obj, fcmSenderId);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
            Log.INSTANCE.e("beacon-runtime                ", "Error setting up cloud logging");
            Log.INSTANCE.record(e);
        }
        FirebaseOptions options = new FirebaseOptions.Builder().setApplicationId(applicationId).setApiKey(apiKey).setProjectId(projectId).build();
        // The default app must already exist, or getInstance throws and the exception reaches
        // onCreate's catch. Deleting it first lets a new default app start with the chosen
        // options.
        FirebaseApp.getInstance().delete();
        FirebaseApp.initializeApp(this, options);
        CleverTapAPI.changeCredentials(cleverTapAccountId, cleverTapToken);
        CleverTapAPI.instanceWithConfig(getApplicationContext(), CleverTapInstanceConfig.createInstance(getApplicationContext(), cleverTapAccountId, cleverTapToken));
        CleverTapAPI.getDefaultInstance(this).enableDeviceNetworkInfoReporting(true);
    }

    public void setCurrentScreen(BaseFragmentActivity baseFragmentActivity) {
        // Keeps a reference to the screen until another call replaces it.
        this.currentScreen = baseFragmentActivity;
    }

    public BaseFragmentActivity getCurrentScreen() {
        return this.currentScreen;
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The locale is applied to the context before super stores it, so resources resolve in the
        // chosen language from the start; MultiDex.install runs once the base context is attached.
        super.attachBaseContext(updateBaseContextLocale(context));
        MultiDex.install(this);
    }

    private Context updateBaseContextLocale(Context context) {
        return updateResourcesLocale(context, new Locale(LangSettingsUtils.getAppUiLang(context)));
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        // Also changes the process-wide default, so a language code of "fr" makes
        // Locale.getDefault() French for all code in the process.
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * The Google Analytics tracker of the earlier screens, made on first use.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            // The tracking id comes from string resources; the tracker is made once and then
            // reused.
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return tracker;
    }

    public CoroutineScope getCoroutineScope() {
        return this.applicationCoroutineScope;
    }

    public boolean isPowerSaveMode() {
        // "power" is the value of Context.POWER_SERVICE; a null manager counts as not being in
        // power-save mode.
        PowerManager powerManager = (PowerManager) getSystemService("power");
        return powerManager != null && powerManager.isPowerSaveMode();
    }
}
