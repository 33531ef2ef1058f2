/*
 * Runs the home screen while an audio session is playing and closes it when that session stops.
 * onCreate checks the session, builds the layout, registers a receiver for location on/off
 * broadcasts, builds the battery-saver dialog, puts the home fragment in place and subscribes to
 * audio session events. Each onResume restarts the location provider and, while system location is
 * on, either mutes sync and asks the user for high-accuracy location settings or unmutes it. The
 * answer to that request comes back through onActivityResult, and a cancel there stops further
 * asking. onDestroy undoes the receiver, provider and observer registrations made earlier.
 */
package com.quanovia.quanovia.mainscreen;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.quanovia.quanovia.App;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.billing.PremiumActivity;
import com.quanovia.quanovia.data.UserRepository;
import com.quanovia.quanovia.helpers.ExtensionsKtKt;
import com.quanovia.quanovia.logging.WelrevikNonFatalException;
import com.quanovia.quanovia.managers.AudioSessionEvent;
import com.quanovia.quanovia.managers.AudioSessionManager;
import com.quanovia.quanovia.managers.AudioSessionObserver;
import com.quanovia.quanovia.managers.PilgrimManager;
import com.quanovia.quanovia.scaffold.BaseFragmentActivity;
import com.quanovia.quanovia.scaffold.NavigationDrawerFragment;
import com.quanovia.quanovia.scaffold.NavigationDrawerHandler;
import com.quanovia.quanovia.scaffold.WelrevikActionBar;
import com.quanovia.quanovia.streaming.PlayingParams;
import com.quanovia.quanovia.ui.fragment.base.BaseFragment;
import com.quanovia.quanovia.ui.quicktune.QuickTuneActivity;
import com.quanovia.quanovia.utils.DialogUtils;
import com.quanovia.quanovia.utils.FeatureUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;
import com.quanovia.quanovia.utils.LocationServiceHelper;
import com.quanovia.quanovia.utils.TokenUtils;
import com.quanovia.quanovia.utils.location.LocationProvider;

import java.util.List;

import timber.log.Timber;

public class HomeActivity extends BaseFragmentActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    /**
     * Matches the system broadcast sent when location providers are switched on or off; it is the
     * only action the receiver listens for.
     */
    private static final String ACTION_LOCATION_PROVIDERS_CHANGED = "android.location.PROVIDERS_CHANGED";
    /**
     * Passed to createLocationRequest by onResume and used as the request code of the settings
     * resolution dialog, so onActivityResult can pick out its answer.
     */
    public final static int REQUEST_HIGHT_ACCURACY_LOCATION_HOME = 512;
    public WelrevikActionBar welrevikActionBar = new WelrevikActionBar();
    private Tracker tracker;
    /**
     * Taken from AudioSessionManager in onCreate; the location receiver reads it to decide whether
     * a location-off warning is worth showing.
     */
    protected PlayingParams mPlayingParams;
    private BroadcastReceiver locationReceiver;
    /**
     * Holds the most recent go-to-settings dialog from the receiver so it can be dismissed when
     * location comes back on; each location-off broadcast replaces it.
     */
    private AlertDialog alertDialog;
    /**
     * Built once in onCreate; onResume reads it without a null check, so it must be assigned
     * before the first resume.
     */
    private AlertDialog batterySaverDialog;
    private HomeActivityViewModel homeActivityViewModel;
    private HomeFragment mHomeFragment;

    private NavigationDrawerHandler drawerHandler = new NavigationDrawerHandler(this);
    private View quickTuneButton;
    private TextView quickTuneTextView;
    private TextView goProToSkipAdsButton;

    @Override
    public void onBackPressed() {
        // Only fragments opened from the drawer live in R.id.container; the home fragment sits in
        // a separate container, so back removes just the drawer screen. super is not called, so
        // back with an empty container does nothing.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);

        if (fragment != null) {
            welrevikActionBar.setBackButtonVisibility(false);
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker = ((App) getApplication()).getTracker();
        mPlayingParams = AudioSessionManager.getInstance().getPlayingParams();
        // finish() does not leave onCreate, so the layout, receiver and observer below are still
        // set up before the activity closes.
        if (!mPlayingParams.isPlaying) {
            Timber.e(new WelrevikNonFatalException("Open home activity while no playing session."));
            finish();
        }

        setContentView(R.layout.activity_home);

        // The empty lambda is passed as the action bar's callback, so that callback does nothing
        // here.
        welrevikActionBar.setupActionBar(this, () -> {}, R.id.navigation_drawer, findViewById(R.id.drawer_layout));

        // Guarded by a null check inside, so only one receiver is ever registered and the single
        // unregisterReceiver in onDestroy matches it.
        registerReceiverLocationServices();
        // The dialog's button opens the system battery saver settings and dismisses it; onResume
        // decides when to show it.
        batterySaverDialog = DialogUtils.showBatterySaverDialog(this, (dialog, which) -> {
            Intent BatterySettingsIntent = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
            startActivity(BatterySettingsIntent);
            dialog.dismiss();
        });

        setupViews();

        homeActivityViewModel = ViewModelProviders.of(this).get(HomeActivityViewModel.class);

        sendLogsIfCrashedOnPreviousRun();

        // Paired with the unregister call in onDestroy; the observer closes this screen when
        // playback stops.
        AudioSessionManager.getInstance().registerAudioSessionObserver(audioSessionObserver);

        // After the drawer handler swaps in a screen, the back button is shown and routed to
        // onBackPressed, which hides it again after removing that screen.
        getDrawerHandler().setReplaceFragmentListener(() -> {
            welrevikActionBar.setBackButtonVisibility(true);
            welrevikActionBar.setBackButtonListener(this::onBackPressed);
            return null;
        });
        initGoProButton();
        initQuickTuneButton();
    }

    private void initGoProButton() {
        goProToSkipAdsButton = findViewById(R.id.goProToSkipAdsButton);
        goProToSkipAdsButton.setText(getGoProButtonText());
        // Observed with this activity's lifecycle, so updates stop when it is destroyed. The
        // button toggles between shown and hidden as the premium state changes.
        getGoProButtonVisibilityLiveData().observe(this, aBoolean -> {
            if(aBoolean)
                ExtensionsKtKt.show(goProToSkipAdsButton);
            else
                ExtensionsKtKt.hide(goProToSkipAdsButton);
        });

        goProToSkipAdsButton.setOnClickListener(view -> onGoProButtonClick());
    }

    void onGoProButtonClick() {
        PremiumActivity.start(this);
    }

    /**
     * Visible only when the remote flag is on and the user has no subscription: flag true and
     * subscription false gives true; flag true and subscription true gives false.
     */
    LiveData<Boolean> getGoProButtonVisibilityLiveData() {
        return Transformations.map(UserRepository.INSTANCE.getUserPremiumSubscriptionObservable(),
                subscription -> FirebaseCfg.getBoolean("param_show_pro_feature") && !subscription);
    }

    String getGoProButtonText() {
        return FirebaseCfg.getString("asset_listen_subscribe_text");
    }

    void initQuickTuneButton() {
        quickTuneTextView = findViewById(R.id.quick_tune_text_view);
        quickTuneButton = findViewById(R.id.quick_tune);
        // When the feature is off, the button is hidden and gets no click listener.
        if (FeatureUtils.isQuickTuneEnabled()) {
            quickTuneTextView.setText(FirebaseCfg.getString("asset_home_quick_tune_button_text"));
            ExtensionsKtKt.show(quickTuneButton);
            quickTuneButton.setOnClickListener(view -> onQuickTuneClick());
        } else {
            ExtensionsKtKt.hide(quickTuneButton);
        }
    }

    void onQuickTuneClick() {
        QuickTuneActivity.start(this);
    }

    private void sendLogsIfCrashedOnPreviousRun() {
        // If Crashlytics reports a crash on the previous run, the drawer handler's log sending is
        // triggered once at start-up.
        if (FirebaseCrashlytics.getInstance().didCrashOnPreviousExecution()) {
            getDrawerHandler().sendLogs();
        }
    }

    private void registerReceiverLocationServices() {
        if (null == locationReceiver) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_LOCATION_PROVIDERS_CHANGED);
            locationReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (null == intent)
                        return;
                    String action = intent.getAction();
                    if (action != null && action.equals(ACTION_LOCATION_PROVIDERS_CHANGED)) {
                        // Warns only when location has just been turned off and the playing params
                        // are valid. When location is on again and the warning is still showing,
                        // it is dismissed instead.
                        if (!LocationServiceHelper.isSystemLocationEnabled() && mPlayingParams.isValid()) {
                            String title = FirebaseCfg.getString("asset_location_permission_title_text");
                            String msg = FirebaseCfg.getString("asset_location_permission_text");
                            alertDialog = LocationServiceHelper.showGotoLocationSettingsDialog(title, msg, HomeActivity.this);
                        } else if (LocationServiceHelper.isSystemLocationEnabled() && alertDialog != null && alertDialog.isShowing()) {
                            // Any exception from dismiss is reported to Crashlytics instead of
                            // escaping the receiver.
                            try {
                                alertDialog.dismiss();
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }

                    }
                }
            };
            registerReceiver(locationReceiver, filter);
        }
    }

    void setupViews() {
        mHomeFragment = getHomeFragment();
        replaceFragment(mHomeFragment);
    }

    /**
     * Overridable so a subclass can supply a different home fragment; setupViews is its only
     * caller.
     */
    protected HomeFragment getHomeFragment() {
        return HomeFragment.newInstance();
    }

    protected NavigationDrawerHandler getDrawerHandler() {
        return drawerHandler;
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        getDrawerHandler().onNavigationDrawerItemSelected(position);
    }

    /**
     * Uses listeningFragmentContainer, not R.id.container, so the home fragment is untouched by
     * onBackPressed. commitAllowingStateLoss lets the commit go through even after state is saved,
     * at the price that the change may not be restored.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.listeningFragmentContainer, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver, location provider and observer set up in onCreate and onResume
        // before the base class tears down.
        unregisterReceiver(locationReceiver);
        LocationProvider.INSTANCE.stop();
        AudioSessionManager.getInstance().unregisterAudioSessionObserver(audioSessionObserver);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        Timber.d("sync nav activity restarted");
        super.onRestart();
    }

    /**
     * A start event is logged as an error because this screen exists only during an already
     * running session; a stop event closes it.
     */
    protected AudioSessionObserver audioSessionObserver = new AudioSessionObserver() {
        @Override
        public void onAudioSessionEvent(AudioSessionEvent event) {
            if (event instanceof AudioSessionEvent.StopEvent) {
                Timber.d("audio was stopped, closing the HomeActivity");
                finish();
            } else if (event instanceof AudioSessionEvent.StartEvent) {
                Timber.e(new WelrevikNonFatalException("This should not happen"));
            }
        }
    };

    /**
     * Set when the user cancels the high-accuracy dialog and not reset here, so onResume stops
     * asking for the rest of this activity's life.
     */
    private boolean hightAccuracyRequestCanceled = false;

    private boolean areAllPermissionsGranted(String[] permissions) {
        return ExtensionsKtKt.areAllPermissionsGranted(this, permissions);
    }

    /**
     * @return Name of the currently open screen
     */
    @Override
    public String getScreenName() {
        // A null or non-BaseFragment in the container throws inside the try, and the method then
        // returns an empty name.
        try {
            return ((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container)).getScreenName();
        } catch (Exception e) {
            return "";
        }
    }

    // To turn high accuracy for use location
    public void createLocationRequest(final int value) {
        final String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        // With both permissions granted, the device settings are checked against a high-accuracy
        // request every 500 ms. If a resolution is needed, the system dialog opens and its result
        // arrives in onActivityResult under value; other status codes do nothing.
        if (areAllPermissionsGranted(permissions)) {

            GoogleApiClient googleApiClient = new GoogleApiClient.Builder(HomeActivity.this)
                    .addApi(LocationServices.API).build();
            // connect() returns at once; the settings check below is issued right after it on the
            // same client.
            googleApiClient.connect();

            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(500);
            locationRequest.setFastestInterval(500);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                status.startResolutionForResult(HomeActivity.this, value);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            break;
                    }
                }
            });
        } else {
            // Without permissions, Dexter asks for both. If both are granted, the location
            // provider starts and PilgrimManager is told. This branch makes no settings check; the
            // next onResume does.
            MultiplePermissionsListener permissionListener = new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                    if (multiplePermissionsReport.areAllPermissionsGranted()) {
                        LocationProvider.run();
                        PilgrimManager.getInstance().onPermissionLocationGranted();
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                    // Goes on with the system permission prompt without showing any rationale of
                    // its own.
                    permissionToken.continuePermissionRequest();
                }
            };

            Dexter.withContext(this)
                    .withPermissions(permissions)
                    .withListener(permissionListener)
                    .check();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a cancel of the high-accuracy request is handled. A success needs no action here,
        // because the next onResume sees high accuracy on and unmutes.
        switch (requestCode) {
            case REQUEST_HIGHT_ACCURACY_LOCATION_HOME:
                switch (resultCode) {
                    case Activity.RESULT_CANCELED: {
                        hightAccuracyRequestCanceled = true;
                        DialogUtils.alertDialogShow(this, FirebaseCfg.getString("asset_listen_audio_mute_text"));
                    }
                    break;
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        Timber.d("onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Timber.d("onResume");
        // Called on every resume and stopped only in onDestroy, so repeated resumes rely on run()
        // coping with an already running provider.
        LocationProvider.run();
        super.onResume();
        // Only logs when the auth token is missing; resume goes on regardless.
        if (!TokenUtils.INSTANCE.hasAuthToken()) {
            Timber.e("Sync Nav resumed with missing token!");
            Timber.d("Process ID: " + Process.myPid());
        }

        try {
            // Example: location on, no cancel yet, high accuracy off gives muteSync and a settings
            // request. If the user cancels, the flag is set and later resumes skip this block, so
            // neither mute nor unmute is called again. Any exception here is swallowed so the
            // power-save check below still runs.
            if (LocationServiceHelper.isSystemLocationEnabled() && !hightAccuracyRequestCanceled) {
                if (!LocationProvider.isHighAccuracyEnabled()) {
                    AudioSessionManager.getInstance().muteSync();
                    createLocationRequest(REQUEST_HIGHT_ACCURACY_LOCATION_HOME);
                } else {
                    AudioSessionManager.getInstance().unmuteSync();
                }
            }
        } catch (Exception e) {
        }

        // Shows the battery saver dialog at most once at a time, and only when the feature is
        // enabled and the device is in power-save mode.
        if (FeatureUtils.isPowerSaveAlertEnabled()) {
            if (App.getInstance().isPowerSaveMode() && !batterySaverDialog.isShowing()) {
                batterySaverDialog.show();
            }
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        Timber.d("onStop");
    }

}
