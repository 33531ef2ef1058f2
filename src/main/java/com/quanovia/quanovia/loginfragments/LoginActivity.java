/*
 * Runs the sign-in screen, from a splash fragment through a welcome chooser and sign-in and
 * sign-up forms to the scanning screen. onCreate clears the shared isLoggingIn flag, attaches
 * three observers to the view model's LiveData and adds the splash fragment. prepareActivity then
 * does the first-run check, starts location, may open a form from intent extras, and waits for
 * remote config. When config loads, runFunctionsThatNeedFirebaseConfig handles force update, the
 * dynamic link and SDK start-up, and posts the splash timer that swaps in WelcomeFragment. Form
 * requests go to the view model, and the observers either call nextActivity, which navigates only
 * while isResumed is set, or show an error dialog.
 */
package com.quanovia.quanovia.loginfragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableField;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.quanovia.quanovia.App;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.ServerAccess;
import com.quanovia.quanovia.authentication.AuthenticationActivity;
import com.quanovia.quanovia.authentication.LoginListener;
import com.quanovia.quanovia.authentication.LoginSplashScreen;
import com.quanovia.quanovia.authentication.SignInFragment;
import com.quanovia.quanovia.authentication.SignUpFragment;
import com.quanovia.quanovia.data.model.LegacyResult;
import com.quanovia.quanovia.data.model.api.CallError;
import com.quanovia.quanovia.data.model.api.CallbackUtils;
import com.quanovia.quanovia.data.model.api.HttpError;
import com.quanovia.quanovia.data.model.api.HttpErrorException;
import com.quanovia.quanovia.data.model.api.responses.Notification;
import com.quanovia.quanovia.data.model.api.responses.RegisterResult;
import com.quanovia.quanovia.data.model.api.responses.ServerError;
import com.quanovia.quanovia.data.model.api.responses.ForgotPasswordResult;
import com.quanovia.quanovia.data.network.MissingTokenFromServerException;
import com.quanovia.quanovia.data.network.model.MessageResponse;
import com.quanovia.quanovia.data.prefs.Prefs;
import com.quanovia.quanovia.logging.WelrevikNonFatalException;
import com.quanovia.quanovia.scaffold.BaseFragmentActivity;
import com.quanovia.quanovia.mainscreen.ForceUpdateActivity;
import com.quanovia.quanovia.managers.DisplayAdManager;
import com.quanovia.quanovia.managers.GeofenceManager;
import com.quanovia.quanovia.managers.PilgrimManager;
import com.quanovia.quanovia.ui.fragment.base.BaseFragment;
import com.quanovia.quanovia.ui.popup.imagedialog.ImageDialog;
import com.quanovia.quanovia.ui.popup.promotiondialog.SharePromotionDialog;
import com.quanovia.quanovia.ui.scanning.ExpatScanningActivity;
import com.quanovia.quanovia.ui.scanning.ScanningActivity;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;
import com.quanovia.quanovia.utils.FirstRunCheckUtil;
import com.quanovia.quanovia.utils.HashKeyUtils;
import com.quanovia.quanovia.utils.KillAbleTimerRunnable;
import com.quanovia.quanovia.utils.LangSettingsUtils;
import com.quanovia.quanovia.utils.NotificationDialogBuilder;
import com.quanovia.quanovia.utils.PlatformInfoLogs;
import com.quanovia.quanovia.utils.TokenUtils;
import com.quanovia.quanovia.utils.location.LocationProvider;
import com.quanovia.quanovia.utils.location.LocationService;

import io.branch.referral.Branch;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

import static java.util.Objects.nonNull;

public class LoginActivity extends BaseFragmentActivity
        implements WelcomeFragment.WelcomeListener, FragmentManager.OnBackStackChangedListener, LoginListener {

    private static final String SPLASH_TAG = "SplashFragment";

    /**
     * These names go into currentFragment; they become the analytics category of the back-click
     * event, and the splash value decides whether the splash timer is posted.
     */
    public static final String FRAGMENT_START = "Start";
    public static final String FRAGMENT_JOIN = "Join";
    public static final String FRAGMENT_LOGIN = "Login";
    public static final String FRAGMENT_SPLASH_SCREEN = "Splash screen";

    /**
     * Both extras are read by checkIfToOpenLoginOrRegisterScreen and isFromTrial; if both are set,
     * the login extra takes priority when choosing a form.
     */
    public static final String EXTRA_IS_SHOULD_OPEN_LOGIN = "EXTRA_IS_SHOULD_OPEN_LOGIN";
    public static final String EXTRA_IS_SHOULD_OPEN_REGISTER = "EXTRA_IS_SHOULD_OPEN_REGISTER";

    /**
     * Static and shared by every instance; it is reset to false on create, on register and on any
     * sign-in result, so fragments can bind to it. It is the launcher's field, which the sign-in
     * and sign-up forms bind to.
     */
    public static ObservableField<Boolean> isLoggingIn = AuthenticationActivity.isLoggingIn;

    /**
     * onRequestPermissionsResult handles only results that carry this request code and ignores all
     * others.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    private String[] permissions;
    private Tracker tracker;

    /**
     * Set true in onResume and after all requested permissions are granted; set false in onPause
     * and onSaveInstanceState. nextActivity and OnMessage both return early while it is false.
     */
    private boolean isResumed = false;
    /**
     * Holds the last screen shown by showSplashScreen, onRegister, onLogin or the splash runnable;
     * popping the back stack does not change it.
     */
    private String currentFragment;

    /**
     * One runnable is reused for the whole activity: allowStart() supplies what is posted once
     * config loads, and each exit path passes kill()'s result to removeCallbacksAndMessages so a
     * pending timer does not fire.
     */
    private final KillAbleTimerRunnable mSplashScreen = new SplashScreenRunnable();
    private LoginActivityViewModel viewModel;
    private boolean isFacebookLoginButtonClicked = false;
    /**
     * Raw value from FirstRunCheckUtil.checkFirstRun; isFirstRun treats only the value 2 as a
     * first run.
     */
    private int firstRunCheckResult;
    /**
     * Seeded from prefs in handleDynamicLink and replaced by a deep-link referrer on first run;
     * trialLogin sends whatever it holds, possibly null.
     */
    private String referrerUserId = null;
    /**
     * Bound to the main looper so the splash runnable's fragment transaction runs on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept as fields so each one is attached once in onCreate with this activity as lifecycle
     * owner.
     */
    private LoginActivity.RegisterResultObserver registerResultObserver = new RegisterResultObserver();
    private LoginActivity.ForgotPasswordObserver forgotPasswordObserver = new ForgotPasswordObserver();
    private LoginActivity.CheckIfHasTokenObserver checkIfHasTokenObserver = new CheckIfHasTokenObserver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar is hidden only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null && getActionBar() != null) {
            getActionBar().hide();
        }

        tracker = App.getInstance().getTracker();

        // The flag is static and outlives earlier instances, so a stale true from a previous
        // screen is cleared here.
        isLoggingIn.set(false);

        // ViewModelProviders returns the same view model across configuration changes; LiveData
        // delivers to these observers only while the activity is at least started.
        viewModel = ViewModelProviders.of(this).get(LoginActivityViewModel.class);
        viewModel.getRegisterResultLiveData().observe(this, registerResultObserver);
        viewModel.getForgotPasswordLiveData().observe(this, forgotPasswordObserver);
        viewModel.getCheckIfHasTokenLiveData().observe(this, checkIfHasTokenObserver);

        // The layout must be set before showSplashScreen, because its transaction targets
        // R.id.container in this layout.
        DataBindingUtil.setContentView(this, R.layout.activity_login_screens);

        // The splash is added before prepareActivity so that onLogin or onRegister, triggered by
        // the intent extras, replaces it and pushes it onto the back stack.
        showSplashScreen();

        prepareActivity();

    }

    @Override
    protected void onStart() {
        super.onStart();

        Branch branch = Branch.getInstance();
        // The Branch session is started on every start with the intent's data; errors are only
        // logged as non-fatal, and the link properties are not used here.
        branch.initSession((linkProperties, error) -> {
            if (error != null) {
                Timber.e(new WelrevikNonFatalException(String.format("%d error code, message: %s", error.getErrorCode(), error.getMessage())));
            }
        }, getIntent().getData(), this);
    }

    private void checkFirebaseConfig() {
        // LiveData hands an active observer the latest value, so if remote config finished before
        // this call, Success still arrives once the activity is started.
        FirebaseCfg.firstRunInitializationResultLiveData.observe(this, this::onFirebaseConfigInitializationChangedObserver);
    }

    private void onFirebaseConfigInitializationChangedObserver(LegacyResult<Boolean> result) {
        // Any result other than Success or Loading is ignored, so the splash screen stays until a
        // Success arrives.
        if (result instanceof LegacyResult.Success) {
                runFunctionsThatNeedFirebaseConfig();
                // The timer is posted only while the splash is still current; if intent extras
                // already opened a form, the welcome chooser is not laid over it.
                if (currentFragment != null && currentFragment.equals(FRAGMENT_SPLASH_SCREEN)) {
                    mHandler.post(mSplashScreen.allowStart());
                }
        } else if (result instanceof LegacyResult.Loading) {
            Timber.d("loading: firebaseConfig fetching data");
        }
    }

    private boolean isFirstRun() {
        return firstRunCheckResult == 2;
    }

    private void showSplashScreen() {
        // commitAllowingStateLoss does not throw after state has been saved, but the transaction
        // can then be lost on restore.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, new LoginSplashScreen(), SPLASH_TAG)
                .commitAllowingStateLoss();

        // The screen name is set before the hit is sent so the screen view carries it.
        tracker.setScreenName("First Screen");
        currentFragment = FRAGMENT_SPLASH_SCREEN;
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void prepareActivity() {
        // The first-run result must be stored before remote config loads, because
        // handleDynamicLink reads isFirstRun afterwards.
        checkIfFirstRun();

        HashKeyUtils.logHashKey(this);
        PlatformInfoLogs.log();

        runLocationProvider();

        // The back-stack listener is registered before the first shouldDisplayHomeUp call, so the
        // up button follows every later push and pop.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        shouldDisplayHomeUp();

        checkIfToOpenLoginOrRegisterScreen();

        // This comes last; everything that depends on remote config waits for its Success.
        checkFirebaseConfig();
    }

    private void runFunctionsThatNeedFirebaseConfig() {
        checkForceUpdate();
        handleDynamicLink();
        DisplayAdManager.init();
        // A failure in the Pilgrim SDK is logged and swallowed so that the auth-token check below
        // still runs.
        try {
            PilgrimManager.getInstance().startPilgrimSdk();
        } catch (Exception e) {
            Timber.e(e);
        }
        // When the screen was opened with a login or register extra, the automatic token check is
        // skipped, so an existing token does not send the user past the requested form.
        if (!isFromTrial()) {
            checkIfHasAuthToken();
        }
    }

    private void runLocationProvider() {
        // The location provider starts only when some provider is available; a SecurityException,
        // for example without location permission, is logged and start-up continues.
        if (LocationService.isAnyProviderAvailable()) {
            try {
                LocationProvider.run();
            } catch (SecurityException e) {
                Timber.e(e);
            }
        }
    }

    private void checkIfToOpenLoginOrRegisterScreen() {
        Intent restartIntent = getIntent();
        boolean isShouldOpenLogin = restartIntent.getBooleanExtra(EXTRA_IS_SHOULD_OPEN_LOGIN, false);
        // Only one form opens: the register extra is read only when the login extra is false or
        // absent.
        if (isShouldOpenLogin) {
            onLogin();
        } else {
            boolean isShouldOpenRegister = restartIntent.getBooleanExtra(EXTRA_IS_SHOULD_OPEN_REGISTER, false);
            if (isShouldOpenRegister) {
                onRegister();
            }
        }
    }

    private void checkIfFirstRun() {
        firstRunCheckResult = FirstRunCheckUtil.checkFirstRun();
        Timber.d("firstRunCheckResult: " + firstRunCheckResult);
    }

    private void handleDynamicLink() {
        // A referrer saved on an earlier launch is restored, so trial sign-in can still send it
        // when no new link arrives.
        referrerUserId = Prefs.getInstance().getString("referrer_user_id", null);
        Timber.d("Get saveed referrerUserId: " + firstRunCheckResult);
        FirebaseAnalytics.getInstance(this);
        // The Task listeners are bound to this activity, so the Tasks API drops them when it
        // stops, and a late link result is not handled after leaving.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    if (pendingDynamicLinkData != null) {
                        Uri deepLink = pendingDynamicLinkData.getLink();
                        String referrerPath = FirebaseCfg.getString("param_referral_path");

                        // Path, scheme and host must all be non-null before they are compared or
                        // logged.
                        if (deepLink != null && deepLink.getPath() != null && deepLink.getScheme() != null && deepLink.getHost() != null) {
                            Timber.d("deepLink path from FirebaseConfig('param_referral_path'): %s", referrerPath);
                            Timber.d("deepLink path from DynamicLink: %s", deepLink.getPath());
                            // A link counts as a referral only when its path equals the
                            // remote-config value param_referral_path and its host equals the
                            // fixed host; a link that fails either test is only logged.
                            if (deepLink.getPath().equals(referrerPath) && deepLink.getHost().equals("www.referral-host.example")) {
                                // This local shadows the field, which is why the field is set
                                // through this below.
                                String referrerUserId = deepLink.getQueryParameter("referrer_user_id");
                                Timber.d("deep link referrer_user_id: %s", referrerUserId);
                                Bundle bundle = new Bundle();
                                bundle.putString("referrer_user_id", referrerUserId);
                                // The install event is logged for every matching link, but the
                                // referrer is stored and trial sign-in started only on a first
                                // run.
                                EventUtils.logEvent("app_installed_deeplink", bundle);

                                if (isFirstRun()) {
                                    Prefs.getInstance().put("referrer_user_id", referrerUserId);
                                    this.referrerUserId = referrerUserId;
                                    Timber.d("set LoginActivity.this.referrerUserId to %s", this.referrerUserId);
                                    // trialLogin reads the field, so the field must be set before
                                    // this call.
                                    trialLogin();

                                }
                            }
                            Timber.d("find new deep link: %s", deepLink.toString());
                            Timber.d("deep link path: %s", deepLink.getPath());
                            Timber.d("deep link host: %s", deepLink.getHost());
                            Timber.d("deep link scheme: %s", deepLink.getScheme());
                            Timber.d("deep link LastPathSegment: %s", deepLink.getLastPathSegment());
                            Timber.d("deep link Query: %s", deepLink.getQuery());
                            Timber.d("deep link Set of QueryParameterNames: %s", deepLink.getQueryParameterNames().toString());
                        }
                    }
                })
                .addOnFailureListener(this, e -> Timber.w(e, "getDynamicLink:onFailure"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // no menu.
        return true;
    }

    @Override
    public void onBackPressed() {
        // close login screen if it is from trial.
        if (isFromTrial()) {
            finish();
        }

        super.onBackPressed();
    }

    public boolean isFromTrial() {
        // This reads the current intent, which onNewIntent replaces, so a new intent can change
        // the answer.
        return getIntent().getBooleanExtra(EXTRA_IS_SHOULD_OPEN_LOGIN, false) || getIntent().getBooleanExtra(EXTRA_IS_SHOULD_OPEN_REGISTER, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            boolean isPermitted = true;

            // Results are logged for each permission before the overall grant is decided.
            for (int i = 0; i < permissions.length; i++) {
                int grantResult = grantResults[i];
                String permission = permissions[i];

                permissionEvents(permission, grantResult);

                // A single denial makes isPermitted false; with empty result arrays the loop does
                // not run and isPermitted stays true.
                isPermitted = isPermitted && (grantResult == PackageManager.PERMISSION_GRANTED);
            }

            if (!isPermitted) {
                Toast.makeText(this, "One or more permissions has denied, application might not function properly"
                        , Toast.LENGTH_LONG).show();
                // The login flag is cleared so the forms can be used again after a denial.
                isLoggingIn.set(false);
            } else {
                // nextActivity returns early unless isResumed is true, so the flag is set before
                // the call.
                isResumed = true;
                nextActivity();
            }
        }
    }

    private void permissionEvents(String permission, int grantResult){
        // Only fine location and camera results are logged; other permissions pass through
        // unrecorded.
        if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                EventUtils.logEvent("location_permission");
            } else {
                EventUtils.logEvent("location_permission");
            }
        }
        if (permission.equals(Manifest.permission.CAMERA)) {
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                EventUtils.logEvent("camera_permission_did_allow");
            } else {
                EventUtils.logEvent("camera_permission_did_deny");
            }
        }
    }

    @Override
    public void onBackStackChanged() {
        shouldDisplayHomeUp();
    }

    @Override
    public boolean onNavigateUp() {
        // The event category is the last shown screen, for example Login after onLogin.
        tracker.send(new HitBuilders.EventBuilder(currentFragment, "back click").build());

        // One entry is popped per up press; returning true marks the navigation as handled.
        getSupportFragmentManager().popBackStack();
        return true;
    }

    /**
     * The dialog is shown through OnMessage, so an error that arrives while paused or finishing is
     * dropped without being shown.
     */
    public void OnError(String message) {
        OnMessage(getString(R.string.login_title_error), message);
    }

    public void requestPermissionsTestMode() {
        final String[] PERMISSIONS = {
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        permissions = PERMISSIONS;
        // if we in develop mode we should request permissions
        requestPermissions(PERMISSIONS, 1000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() is read later by isFromTrial and handleDynamicLink, so the newest intent
        // must replace the old one.
        setIntent(intent);
        setIntent(intent);
    }

    private void showProgress(boolean shouldProgressVisible) {
        // The spinner is shown only when requested and the action bar exists and is showing; in
        // every other case it is hidden.
        if (getActionBar() != null && getActionBar().isShowing()) {
            shouldProgressVisible = shouldProgressVisible && true;
        } else {
            shouldProgressVisible = false;
        }

        View progressSpinner = findViewById(R.id.progress_spinner);
        // A layout without the spinner view is tolerated, and then nothing happens.
        if (progressSpinner != null) {
            progressSpinner.setVisibility(shouldProgressVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }


    private void nextActivity() {
        // A result that arrives while not resumed does not navigate and leaves the user on this
        // screen.
        if (!isResumed) {
            return;
        }

        // Geofencing is started only for non-expat users; the same expat check picks the
        // destination.
        if(!TokenUtils.isExpatUser()) GeofenceManager.init();

        final Class nextActivity = getNextActivityClass();

        Timber.d("Moving to activity %s", nextActivity.getSimpleName());

        Intent intent = new Intent(this, nextActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        if (isFromTrial()) {
            // setFlags replaces the earlier flag set; in trial mode the new task and clear flags
            // clear the existing task, so the login screens are not left beneath the next screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        startActivity(intent);

        // in case still waiting for timer, delete it
        mHandler.removeCallbacksAndMessages(mSplashScreen.kill());
        finish();
    }

    private Class getNextActivityClass() {
        if (TokenUtils.isExpatUser()) {
            Timber.d("User is expat, moving to ExpatHomeActivity");
            return ExpatScanningActivity.class;
        } else {
            Timber.d("User is not expat, moving to %s", "ScanningActivity");
            return ScanningActivity.class;
        }
    }

    private void checkForceUpdate() {
        // The force-update screen opens on top when the remote flag is true, but this activity
        // stays and the rest of the config-dependent start-up continues.
        if (FirebaseCfg.getBoolean("feature_force_update")) {
            startActivity(new Intent(LoginActivity.this, ForceUpdateActivity.class));
        }
    }

    public void handleNotificationAndMessage(Notification notification, String defaultMessage, Runnable runnable) {

        (new NotificationDialogBuilder(this, runnable))
                .showNotificationOrMessage(notification, defaultMessage);
    }

    private void checkIfHasAuthToken() {
        viewModel.checkIfHasAuthToken();
    }

    /**
     * add home up button if the fragment back stack is not empty
     */
    void shouldDisplayHomeUp() {
        //Enable Up button only  if there are entries in the back stack
        boolean canBack = getSupportFragmentManager().getBackStackEntryCount() > 0;
        // Without an action bar there is no up button to change, so nothing happens.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(canBack);
        }
    }

    @Override
    public void onRegister() {
        // Unlike onLogin, opening the sign-up form also clears the login flag.
        isLoggingIn.set(false);
        // replace plus addToBackStack lets back or up pop to the previous fragment, splash or
        // welcome; the four animations cover enter, exit, pop-enter and pop-exit.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left)
                .replace(R.id.container, new SignUpFragment())
                .addToBackStack(null)
                .commitAllowingStateLoss();

        tracker.setScreenName("Join screen show");
        currentFragment = FRAGMENT_JOIN;
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onLogin() {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left)
                .replace(R.id.container, new SignInFragment())
                .addToBackStack(null)
                .commitAllowingStateLoss();

        tracker.setScreenName("Login screen show");
        currentFragment = FRAGMENT_LOGIN;
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onTrial() {
        trialLogin();
    }

    @Override
    public String getScreenName() {
        // An empty container (NullPointerException) or a fragment that is not a BaseFragment
        // (ClassCastException) yields an empty name instead of an exception.
        try {
            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            return fragment.getScreenName();
        } catch (Exception ignored) {
            // ignore
            return "";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Socket messages are delivered only while resumed; the isRegistered check avoids the
        // exception EventBus throws on a second registration.
        registerEventBus();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        unregisterEventBus();
        // in case still waiting for timer, delete it
        mHandler.removeCallbacksAndMessages(mSplashScreen.kill());
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // in case still waiting for timer, delete it
        mHandler.removeCallbacksAndMessages(mSplashScreen.kill());
        isResumed = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean isFacebookLoginOffered() {
        return true;
    }

    /**
     * Signs in with the Facebook account already signed in on this device; without one the user
     * is told so.
     */
    public void PerformFacebookRegister() {
        // The token is read only after the SDK is initialised; a missing or expired token leads to
        // the not-signed-in error dialog instead of a login call.
        AccessToken accessToken = FacebookSdk.isInitialized() ? AccessToken.getCurrentAccessToken() : null;
        if (accessToken != null && !accessToken.isExpired()) {
            facebookLogin(accessToken.getToken());
        } else {
            OnError(getString(R.string.facebook_not_signed_in));
        }
    }

    @Override
    public void PerformFacebookLogin() {
        isFacebookLoginButtonClicked = true;

        PerformFacebookRegister();
    }

    @Override
    public void PerformEmailRegister(String email, String password, String ageRange, String gender) {
        // Nothing is returned here; outcomes are handled by the observers at the end of the class.
        viewModel.emailRegister(email, password, ageRange, gender);
    }

    @Override
    public void OnRegisterError(String errorCode) {
        // All four error callbacks route to OnError, so their text appears in the same titled
        // dialog.
        OnError(errorCode);
    }

    @Override
    public void OnForgotPasswordError(String error) {
        OnError(error);
    }

    @Override
    public void OnLoginError(String errorCode) {
        OnError(errorCode);
    }

    @Override
    public void PerformEmailLogin(String email, String password) {
        viewModel.emailLogin(email, password);
    }

    @Override
    public void PerformForgotPass(String email) {
        forgotPassword(email);
    }

    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * MAIN thread mode delivers on the UI thread, where the dialogs below must be built.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketMessageEvent(MessageResponse messageResponse) {
        Timber.d("run message: " + messageResponse.getType());

        // Message types other than the two below are ignored.
        switch (messageResponse.getType()) {
            case "share_promotion_popup": {
                // For a share promotion without data, the message is logged; for an image popup
                // without data, nothing happens.
                if (nonNull(messageResponse.getData())) {
                    SharePromotionDialog dialog = new SharePromotionDialog(this);
                    dialog.setImageKey(messageResponse.getData().getImageFbKey());
                    dialog.setLearnMoreUrl(messageResponse.getData().getLearnMoreUrl());
                    dialog.setAfCampaignName(messageResponse.getData().getAfCampaignName());
                } else {
                    Timber.e("data == null: " + messageResponse.toString());
                }
                break;
            }

            case "image_popup": {
                if (nonNull(messageResponse.getData())) {
                    ImageDialog dialog = new ImageDialog(this);
                    dialog.setImageKey(messageResponse.getData().getImageFbKey());
                    dialog.setLearnMoreUrl(messageResponse.getData().getLearnMoreUrl());
                    dialog.setAfCampaignName(messageResponse.getData().getAfCampaignName());
                    dialog.setButtons(messageResponse.getButtons());
                }

                break;
            }
        }
    }

    /**
     * Trial Sign In
     */
    private void trialLogin() {
        Timber.d("Attempting trial sign in");
        // referrerUserId is null when neither prefs nor a first-run link supplied one.
        Timber.d("referrerUserId will be sent with try now: %s", referrerUserId);

        viewModel.trailSignIn(referrerUserId);
    }

    /**
     * Forgot Password
     */
    private void forgotPassword(String email) {
        viewModel.forgotPassword(email);
    }

    /**
     * Facebook login with the given token.
     */
    void facebookLogin(String token) {
        Timber.d("Facebook login attempt");

        viewModel.facebookLogin(token);

    }

    private void handleException(Exception exception) {
        // Only these two exception types give the user a message; any other error is only logged
        // by the observer that passed it in.
        if (exception instanceof MissingTokenFromServerException) {
            Timber.e("Empty token from server!");

            OnError("Login failed! Missing token from server");
        } else if (exception instanceof HttpErrorException) {
            HttpErrorException httpErrorException = (HttpErrorException) exception;
            HttpError callError = CallbackUtils.convertServerErrorToHttpError(httpErrorException.getServerError());

            // When the server error carries a notification, that notification dialog is shown
            // instead of the parsed error text.
            if (!handleNotificationInError(callError, null)) {
                OnError(ServerAccess.parseError(callError));
            }

            String strTooYoung = FirebaseCfg.getString("asset_err_too_young_text");

            // This check runs whichever dialog was shown; if the parsed error equals the remote
            // text asset_err_too_young_text, a signup_error event with reason underage is logged.
            if (ServerAccess.parseError(callError).equals(strTooYoung)) {
                Bundle bundle = new Bundle();
                bundle.putString("reason", "underage");
                EventUtils.logEvent("signup_error", bundle);
            }

            Timber.e("Login failure! %s", ServerAccess.parseError(callError));
        }
    }

    private class SplashScreenRunnable extends KillAbleTimerRunnable {
        @Override
        public void performRun() {
            // The timer can fire while the activity is already finishing, and then no transaction
            // is made.
            if (isFinishing()) {
                Timber.d("Splash screen timer after activity already finishing");
                return;
            }

            Timber.d("Splash screen timer called. Show login chooser");
            // The fragment is replaced without a back-stack entry, so back from the welcome
            // chooser does not return to the splash.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, new WelcomeFragment())
                    .commitAllowingStateLoss();

            tracker.setScreenName("Start screen show");
            currentFragment = FRAGMENT_START;
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    private void OnMessage(String title, String Message) {
        // Messages that arrive while paused or finishing are dropped, for example a password-reset
        // confirmation received in the background.
        if (!isResumed || isFinishing()) {
            return;
        }

        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(LoginActivity.this)
                .setTitle(title)
                .setPositiveButton(R.string.dialog_button_ok, null)
                .setMessage(Message)
                .setIcon(R.drawable.ic_launcher)
                .show();
    }

    private boolean handleNotificationInError(CallError callError, Runnable runnable) {
        // Only an HttpError can carry a server notification; any other CallError gets null here
        // and ends with false.
        ServerError serverError = callError instanceof HttpError ? ((HttpError) callError).getServerError() : null;

        if (nonNull(serverError) && nonNull(serverError.notification)) {
            handleNotificationAndMessage(serverError.notification, null, runnable);
            return true;
        } else {
            // With no notification, the runnable runs at once and false tells the caller to show
            // its own error text.
            if (runnable != null) runnable.run();

            return false;
        }
    }

    /////////////////////////////////////////////
    /**
     * liveData observers
     */

    private class RegisterResultObserver implements Observer<LegacyResult<Object>> {
        @Override
        public void onChanged(LegacyResult<Object> result) {
            // On success the language defaults are set before leaving, and both the progress
            // spinner and the login flag are reset.
            if (result instanceof LegacyResult.Success) {
                showProgress(false);
                isLoggingIn.set(false);
                LangSettingsUtils.setupDefaultLanguages(LoginActivity.this);
                nextActivity();
            } else if (result instanceof LegacyResult.Error) {
                showProgress(false);
                // Clearing the flag after an error lets the forms accept input again.
                isLoggingIn.set(false);

                Exception exception = ((LegacyResult.Error) result).getException();
                Timber.e(exception);
                handleException(exception);
            } else if (result instanceof LegacyResult.Loading) {
                showProgress(true);
            }
        }
    }

    private class ForgotPasswordObserver implements Observer<LegacyResult<ForgotPasswordResult>> {
        @Override
        public void onChanged(LegacyResult<ForgotPasswordResult> result) {
            if (result instanceof LegacyResult.Success) {
                showProgress(false);

                EventUtils.logEvent("forgot_password_response");

                // Both the title and the message of the reset confirmation come from remote
                // config.
                String title = FirebaseCfg.getString("asset_login_password_reset_text");
                String message = FirebaseCfg.getString("asset_login_password_reset_message_text");

                OnMessage(title, message);
            } else if (result instanceof LegacyResult.Error) {
                showProgress(false);

                Exception exception = ((LegacyResult.Error) result).getException();
                Timber.e(exception);
                handleException(exception);
            } else if (result instanceof LegacyResult.Loading) {
                showProgress(true);
            }
        }
    }

    private class CheckIfHasTokenObserver implements Observer<LegacyResult<Object>> {
        @Override
        public void onChanged(LegacyResult<Object> result) {
            // Only Success navigates; loading and error results are ignored, so without a stored
            // token the user stays on the current screen.
            if (result instanceof LegacyResult.Success) {
                nextActivity();
            }
        }
    }
}
