/*
 * Home screen of an active audio sync session. It takes the current PlayingParams from
 * AudioSessionManager in onCreate, binds the data-binding layout to this fragment and to the
 * activity-scoped HomeActivityViewModel, and fills a channel guide list that it refreshes every 30
 * seconds on the main-thread handler. Button handlers mute or unmute, shift sync by 200 ms while
 * moving a tuner pointer, open boost-volume popups and collapse or expand the bottom controls.
 * Local broadcasts about connection state drive a reconnecting dialog or a stop. A settings
 * observer, registered from onStart to onStop, watches music volume and reveals the boost controls
 * above 80 percent.
 */
package com.quanovia.quanovia.mainscreen;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.databinding.ObservableField;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.xizzhu.simpletooltip.ToolTip;
import com.github.xizzhu.simpletooltip.ToolTipView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.preference.PowerPreference;
import com.quanovia.quanovia.App;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.data.UserRepository;
import com.quanovia.quanovia.data.network.ChannelGuideRepository;
import com.quanovia.quanovia.data.prefs.Prefs;
import com.quanovia.quanovia.databinding.FragmentHomeBinding;
import com.quanovia.quanovia.logging.WelrevikNonFatalException;
import com.quanovia.quanovia.managers.AudioSessionManager;
import com.quanovia.quanovia.scaffold.BaseFragmentActivity;
import com.quanovia.quanovia.streaming.AudioPlayer;
import com.quanovia.quanovia.streaming.PlayingParams;
import com.quanovia.quanovia.streaming.WelrevikService;
import com.quanovia.quanovia.tvguide.ChannelGuideAdapter;
import com.quanovia.quanovia.tvguide.ChannelGuideAdapterData;
import com.quanovia.quanovia.tvguide.ChannelGuideResponse;
import com.quanovia.quanovia.tvguide.Program;
import com.quanovia.quanovia.ui.fragment.base.BaseFragment;
import com.quanovia.quanovia.ui.popup.BoostVolumeAlertDialog;
import com.quanovia.quanovia.ui.popup.BoostVolumePopup;
import com.quanovia.quanovia.utils.AnimationUtils;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;
import com.quanovia.quanovia.utils.LocationServiceHelper;
import com.quanovia.quanovia.utils.SizeUtils;
import com.quanovia.quanovia.utils.location.LocationProvider;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class HomeFragment extends BaseFragment {
    public static final String PLAY_PARAMS = "PlayParams";

    //UI
    private ImageView mMinMaxArrowButton;
    /**
     * Non-null while a reconnecting dialog exists; the "disconnected" handler checks it so that it
     * never stacks a second dialog, and only the delayed "connected" task sets it back to null.
     */
    private ProgressDialog reconnectDialog;

    //TOGGLE MINIMIZED
    private ToggleButton toggleMuteMinimized;


    /**
     * Built at field initialisation with the application context and a Handler on the constructing
     * thread's looper; it only listens between onStart and onStop.
     */
    private SettingsContentObserver settingsContentObserver = new SettingsContentObserver(App.getInstance(), new Handler());

    //UI - Sync Layout
    private ViewGroup bottomControlsMaximized, bottomControlsMinimized;
    /**
     * Pointer view whose left and right margins are grown by the sync buttons and saved or
     * restored around expanding the controls.
     */
    private View mTunerPointer;


    /**
     * Direction for moveTunerPointer: FORWARD grows the left margin and BACKWARD grows the right
     * margin.
     */
    private enum eTunerPointer {
        FORWARD,
        BACKWARD
    }

    /**
     * Shared session state read by the views, analytics events and the volume observer;
     * onStopSession changes it in place by setting isDisconnected and clearing channel.
     */
    private PlayingParams mPlayingParams;
    private ChannelGuideAdapter adapter;

    /**
     * The layout binds to these observable fields through binding.setFragment(this);
     * isChannelDetected starts from mPlayingParams.isValid() and is cleared when the session
     * stops.
     */
    public final ObservableField<Boolean> isChannelDetected = new ObservableField<>();
    public final ObservableField<String> programName = new ObservableField<>();
    public final ObservableField<String> timeOfProgram = new ObservableField<>();
    /**
     * Public so that the layout can attach it to a mute toggle through data binding.
     */
    public final OnCheckedChangeListener onMuteChangedListener = new MuteChangeListener();

    /**
     * Margins saved by restartTunerPointerMargin(true) and written back by
     * restartTunerPointerMargin(false); both are zero until the first save.
     */
    private int mLastTunerLeftMargin = 0;
    private int mLastTunerRightMargin = 0;
    private BroadcastReceiver mAudioConnectionListener = new AudioConnectionListener();
    private BroadcastReceiver mAudioConnectionTimeOutListener = new AudioConnectionTimeOutListener();
    /**
     * Main-looper handler that runs the 30-second guide refresh loop and the delayed cleanup in
     * onStopSession; removeCallbacks on it ends the loop.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts sync button presses since onCreate; syncChangeEvent uses it to choose how each event
     * is logged.
     */
    private int syncTotalClicked = 0;
    /**
     * Seeded in onCreate from the session latency, then replaced by the stored
     * "latency_after_sync" value on each sync press.
     */
    private int latencyAfterSyncMillis = 0;

    HomeActivityViewModel homeViewModel;
    protected FragmentHomeBinding binding;


    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    public HomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenEvent();
        syncTotalClicked = 0;
        AudioSessionManager sessionManager = AudioSessionManager.getInstance();
        mPlayingParams = sessionManager.getPlayingParams();

        // Only a valid session supplies latency, which is in seconds; for example 1.25 becomes
        // 1250 ms, and the int cast drops any fraction. Otherwise the value stays 0.
        if (mPlayingParams.isValid()) {
            latencyAfterSyncMillis = (int) (mPlayingParams.latency * 1000.0);
        }

        // Both receivers are removed in onDestroyView; the first handles broadcasts whose "state"
        // extra reports the connection, the second handles the connection error broadcast.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mAudioConnectionListener, new IntentFilter("AudiConnection"));

        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mAudioConnectionTimeOutListener, new IntentFilter("AudioConnectionError"));

        registerLocalBroadcasts();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        binding = FragmentHomeBinding.bind(view);



        // Scoped to the hosting activity, so the same view model instance is shared with that
        // activity rather than owned by this fragment.
        homeViewModel = ViewModelProviders.of(getActivity()).get(HomeActivityViewModel.class);
        binding.setHomeViewModel(homeViewModel);
        // Exposes this fragment's public click handlers and observable fields to the layout; the
        // lifecycle owner lets bound LiveData update the views.
        binding.setFragment(this);
        binding.setLifecycleOwner(this);
        // Instruction text comes from a remote config key and not from a string resource.
        binding.textView3.setText(FirebaseCfg.getString("asset_listen_fine_tune_text"));

        //UI
        mMinMaxArrowButton = binding.btnMaximize;

        bottomControlsMaximized = binding.bottomControlsMaximized;
        bottomControlsMinimized = binding.bottomControlsMinimized;
        // Both fields are set from the session read in onCreate, so onCreate must have run before
        // the view is built.
        timeOfProgram.set(mPlayingParams.timeOfProgram);
        isChannelDetected.set(mPlayingParams.isValid());



        toggleMuteMinimized = binding.toggleMuteMinimized;

        mTunerPointer = binding.tunerPointer;
        // Lets a long channel description scroll inside its own bounds.
        binding.txtChannelDescription.setMovementMethod(new ScrollingMovementMethod());

        //Boost Volume
        binding.boostVolume.setOnClickListener(view1 -> showBoostVolumeOrAlertPopup(binding.boostVolume));
        binding.boostVolumeBar.setOnClickListener(view1 -> showBoostVolumeOrAlertPopup(binding.boostVolumeBar));

        // Passes true when the full panel is visible, which makes togglePlayerControls collapse
        // it; otherwise it expands.
        binding.btnMaximize.setOnClickListener(view12 -> togglePlayerControls(bottomControlsMaximized.getVisibility() == View.VISIBLE));
        // The adapter must exist before the guide observer and the refresh loop, because both call
        // into it.
        adapter = new ChannelGuideAdapter();
        binding.recyclerView.setAdapter(adapter);
        registerTvGuideObserver();
        // Always opens with the full sync panel expanded and the minimized mute toggle hidden.
        maximizeSyncController();
        isBoostVolumeVisible(mPlayingParams.isValid());

        // Runs the first refresh at once; each run re-posts itself every 30 seconds until
        // onStopSession removes it.
        handler.post(refreshAdapter);
        observeToBillingRelatedActions();
        return view;
    }

    /**
     * Removes the ad from the guide list when the premium subscription observable reports true; a
     * false value changes nothing. It is tied to the view lifecycle, and subclasses can override
     * it.
     */
    protected void observeToBillingRelatedActions() {
        UserRepository.INSTANCE.getUserPremiumSubscriptionObservable().observe(getViewLifecycleOwner(), isActiveSubscription -> {
            if (isActiveSubscription) {
                adapter.removeAd();
            }
        });
    }

    /**
     * Schedules the next run before refreshing, so the 30-second loop continues even when
     * refreshLiveProgram throws; the exception is only recorded in Crashlytics.
     */
    private final class RefreshAdapterTask implements Runnable {
        @Override
        public void run() {
            try {
                handler.postDelayed(refreshAdapter, 30000);
                adapter.refreshLiveProgram();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }
    }

    private Runnable refreshAdapter = new RefreshAdapterTask();

    /**
     * When the "hide_boost_volume_alert" preference is true the popup opens directly; otherwise
     * the alert dialog is shown first, receiving this fragment and the anchor view.
     */
    private void showBoostVolumeOrAlertPopup(View view) {
        boolean isShowBoostPopupAlert = PowerPreference.getDefaultFile().getBoolean("hide_boost_volume_alert");
        if (isShowBoostPopupAlert) {
            showBoostVolumePopup(view);
        } else {
            showBoostPopupAlert(view);
        }
    }


    /**
     * Places the popup above the anchor: x is the anchor's screen x, and y is lifted by 150 dp
     * plus the anchor height. For example, an anchor at y 1800 px, 100 px tall, at density 3 gives
     * 1800 - 450 - 100 = 1250. Any failure is recorded and swallowed.
     */
    public void showBoostVolumePopup(View view) {
        try {
            EventUtils.logEvent("press_audio_boost");
            BoostVolumePopup popup = new BoostVolumePopup(getContext());
            popup.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            location[1] = location[1] - SizeUtils.dpToPx(150) - view.getHeight();
            popup.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1]);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showBoostPopupAlert(View view) {
        new BoostVolumeAlertDialog(getContext(), this, view).show();
    }

    /**
     * Shows the boost button only when music volume is strictly above 80 percent of its maximum:
     * 13 of 15 gives 86.7 and shows it, while 12 of 15 gives exactly 80 and hides it. It does
     * nothing when the session is not valid.
     */
    private void isBoostVolumeVisible(boolean isToShowConnected) {
        if (!isToShowConnected) {
            return;
        }
        try {
            float percent;
            AudioManager audioManager = (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE);
            float currentVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            percent = (currentVolume / maxVolume) * 100.0f;
            if (percent > 80) {
                try {
                    binding.boostVolume.setVisibility(View.VISIBLE);
                    boolean hasTooltipBeenShown = PowerPreference.getDefaultFile().getBoolean("boost_volume_tooltip_shown");
                    // The shown flag is saved before the delayed post, so the tooltip appears at
                    // most once across launches even if the screen closes within the 1.5 s delay.
                    if (!hasTooltipBeenShown) {
                        PowerPreference.getDefaultFile().put("boost_volume_tooltip_shown", true);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showTooltip(binding.boostVolume);
                            }
                        }, 1500);

                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else {
                binding.boostVolume.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds an HTML tooltip: the first remote-config text is bold and coloured, the second
     * follows on the same line, and the third comes after a line break. The padding is 20 dp on
     * every side and the tooltip sits above the anchor. getActivity() must be non-null, so the
     * fragment must be attached.
     */
    public void showTooltip(View anchorView) {
        int playttt = SizeUtils.dpToPx(20.0f);
        ToolTip toolTip = new ToolTip.Builder()
                .withTextSize(SizeUtils.dpToPx(18))
                .withBackgroundColor(Color.WHITE)
                .withTextColor(Color.BLACK) // text color
                .withCornerRadius(15)
                .withPadding(playttt, playttt, playttt, playttt)
                .withText(Html.fromHtml("<b><font color=#427ff8>" +
                        FirebaseCfg.getString("asset_boost_volume_popup_1_text") +
                        "</font></b>" +
                        FirebaseCfg.getString("asset_boost_volume_popup_2_text") +
                        "<br>" +
                        FirebaseCfg.getString("asset_boost_volume_popup_3_text")))
                .build();
        // Show ToolTipView
        ToolTipView myToolTipView = new ToolTipView.Builder(getActivity())
                .withAnchor(anchorView)
                .withToolTip(toolTip)
                .withGravity(Gravity.TOP)
                .build();
        myToolTipView.show();
    }

    /**
     * Rebuilds the guide list on every update: a banner first unless the user is premium, then one
     * ProgramData per program with the channel icon, whose third argument is true only at index 0.
     * Three programs for a non-premium user give four items. A null response or a null program
     * list clears the list, and programName takes the first program's show name.
     */
    private void registerTvGuideObserver() {
        ChannelGuideRepository.Companion.getInstance().getChannelGuideList()
                .observe(getViewLifecycleOwner(), new Observer<ChannelGuideResponse>() {
                    @Override
                    public void onChanged(ChannelGuideResponse channelGuideResponse) {
                        if (channelGuideResponse != null && channelGuideResponse.getChannelPrograms() != null) {
                            Timber.d("observe ->%s", channelGuideResponse.getChannelPrograms().size());
                            List<ChannelGuideAdapterData> dataList = new ArrayList<>();
                            if (!UserRepository.getUserHasPremiumSubscription()) {
                                dataList.add(ChannelGuideAdapterData.BannerData.INSTANCE);
                            }

                            ArrayList<Program> programs = channelGuideResponse.getChannelPrograms();
                            String channelUrlImg = channelGuideResponse.getChannelIcon();
                            for (int i = 0; i < programs.size(); i++) {
                                Program program = programs.get(i);
                                dataList.add(new ChannelGuideAdapterData.ProgramData(program, channelUrlImg, i == 0));
                            }
                            adapter.setDataList(dataList);
                            if (channelGuideResponse.getChannelPrograms().size() > 0) {
                                programName.set(channelGuideResponse.getChannelPrograms().get(0).getShowName());
                            }
                        } else {
                            adapter.setDataList(new ArrayList<>());
                        }
                    }
                });
    }


    @Override
    public void onStart() {
        super.onStart();
        // Watches all of Settings.System, including descendant URIs, so volume changes reach
        // SettingsContentObserver.onChange; it is paired with the unregister in onStop.
        App.getInstance().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsContentObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Called from onCreate; subclasses can override it to log a different screen event.
     */
    protected void logScreenEvent() {
        EventUtils.logEvent("home_screen");
    }

    @Override
    public String getScreenName() {
        return "home_screen";
    }

    @Override
    public void onStop() {
        super.onStop();
        App.getInstance().getContentResolver().unregisterContentObserver(settingsContentObserver);
    }

    /**
     * Removes the receivers registered in onCreate and dismisses any reconnecting dialog before
     * the view goes away.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(mAudioConnectionListener);
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(mAudioConnectionTimeOutListener);

        if (reconnectDialog != null)
            reconnectDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * true means the panel is now maximized and should collapse. Collapsing copies the boost
     * visibility and the mute state to the minimized bar, while expanding copies the minimized
     * mute state back. Both branches log the same event name.
     */
    private void togglePlayerControls(boolean bMaximize) {

        // The minimized bar is made visible in both branches; only the full panel and its
        // companion views change.
        bottomControlsMinimized.setVisibility(View.VISIBLE);

        if (bMaximize) {

            EventUtils.logEvent("sync_control_minimize", true, false);
            AnimationUtils.collapse(bottomControlsMaximized);
            mMinMaxArrowButton.setImageResource(R.drawable.ic_arrow_up_listen);
            toggleMuteMinimized.setVisibility(View.VISIBLE);

            // The bar's boost button mirrors the current visibility of the panel's boost button.
            binding.boostVolumeBar.setVisibility(binding.boostVolume.getVisibility());

            toggleMuteMinimized.setChecked(binding.toggleMute.isChecked());

            //Transition
            TransitionManager.beginDelayedTransition((ViewGroup) binding.linearChannelNameDescription.getParent());
            binding.linearChannelNameDescription.setGravity(Gravity.END);
            //end transition

            binding.stopMinimized.setVisibility(View.VISIBLE);


        } else {
            EventUtils.logEvent("sync_control_minimize", true, false);

            /**
             * A dirty fix, for fixing the pointer at horizontal middle position if the user pressed on decrease intensity button
             */
            restartTunerPointerMargin(true);

            AnimationUtils.expand(bottomControlsMaximized);

            restartTunerPointerMargin(false);

            mMinMaxArrowButton.setImageResource(R.drawable.ic_arrow_down_listen);
            toggleMuteMinimized.setVisibility(View.GONE);
            binding.boostVolumeBar.setVisibility(View.GONE);

            binding.toggleMute.setChecked(toggleMuteMinimized.isChecked());

            //Transition
            TransitionManager.beginDelayedTransition((ViewGroup) binding.linearChannelNameDescription.getParent());
            binding.linearChannelNameDescription.setGravity(Gravity.CENTER);
            //end transition
            binding.stopMinimized.setVisibility(View.GONE);
        }

    }

    /**
     * Controls the tuner pointer and save its last location so that on regular usage after minimize-maximize it will appear at the same place
     */
    private void restartTunerPointerMargin(boolean isRemoveLastMargins) {
        ViewGroup.MarginLayoutParams tunerLayoutParams = (ViewGroup.MarginLayoutParams) mTunerPointer.getLayoutParams();
        if (isRemoveLastMargins) {
            mLastTunerLeftMargin = tunerLayoutParams.leftMargin;
            mLastTunerRightMargin = tunerLayoutParams.rightMargin;
            tunerLayoutParams.leftMargin = 0;
            tunerLayoutParams.rightMargin = 0;
        } else {
            tunerLayoutParams.leftMargin = mLastTunerLeftMargin;
            tunerLayoutParams.rightMargin = mLastTunerRightMargin;
        }

        mTunerPointer.setLayoutParams(tunerLayoutParams);
    }

    /**
     * Each press adds 19 dp to one margin and neither margin is ever reduced here. For example,
     * three forward presses and one backward press at density 2 give a left margin of 114 px and a
     * right margin of 38 px.
     */
    private void moveTunerPointer(eTunerPointer direction) {

        ViewGroup.MarginLayoutParams tunerLayoutParams = (ViewGroup.MarginLayoutParams) mTunerPointer.getLayoutParams();

        switch (direction) {
            case FORWARD:
                tunerLayoutParams.leftMargin += SizeUtils.dpToPx(19f);
                break;
            case BACKWARD:
                tunerLayoutParams.rightMargin += SizeUtils.dpToPx(19f);
                break;
        }

        mTunerPointer.setLayoutParams(tunerLayoutParams);
    }

    private void logMethod(String method) {
        Timber.d(method);
    }

    private void syncChangeEvent(String direction) {
        syncTotalClicked++;
        // Starts from the stored value, default 0, rather than the field, so the offset carries
        // across sessions; for example a stored 1000 becomes 1200 after a "right" press.
        latencyAfterSyncMillis = Prefs.getInstance().getInt("latency_after_sync", 0);
        if (direction.equals("right")) {
            latencyAfterSyncMillis += 200;
        } else {
            latencyAfterSyncMillis -= 200;
        }
        // Persist the updated latency and report it with the sync-change event.
        Prefs.getInstance().putInt("latency_after_sync", latencyAfterSyncMillis);
        Bundle bundle = new Bundle();
        bundle.putString("direction", direction);
        bundle.putString("count", syncTotalClicked + "");
        bundle.putString("session_id", mPlayingParams.sessionId);
        bundle.putInt("latency_millisec", latencyAfterSyncMillis);
        // Presses 1, 11, 21 and so on log through the plain overload; every other press uses the
        // overload with the extra true and false flags, as the mute events do.
        if (syncTotalClicked % 10 == 1) {
            EventUtils.logEvent("sync_change", bundle);
        } else {
            EventUtils.logEvent("sync_change", bundle, true, false);
        }
    }

    /**
     * Same steps as the expand branch of togglePlayerControls, but without the event, the
     * transition or copying the mute state.
     */
    private void maximizeSyncController() {
        restartTunerPointerMargin(true);

        AnimationUtils.expand(bottomControlsMaximized);

        restartTunerPointerMargin(false);

        mMinMaxArrowButton.setImageResource(R.drawable.ic_arrow_down_listen);
        toggleMuteMinimized.setVisibility(View.GONE);
    }

    private void registerLocalBroadcasts() {
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mAudioConnectionListener, new IntentFilter("AudiConnection"));
    }

    //Click Handlers
    public void onClickShare(View v) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).onShareClick();
        } else {
            Timber.e(new WelrevikNonFatalException("Activity is not instance of BaseFragmentActivity"));
        }
    }

    public void onClickMinimize(View v) {
        togglePlayerControls(true);
    }

    /**
     * The view argument is unused, so the dialogs call this with null. It stops sync with the USER
     * reason and then resets the UI.
     */
    public void onStopClick(View v) {
        AudioSessionManager.getInstance().stopSyncWithReason(WelrevikService.SyncStopReason.USER);

        onStopSession();
    }

    /**
     * Stops the 30-second refresh and collapses the controls container. About 800 ms later it
     * clears channel detection, marks the shared params as disconnected without a channel, and
     * unchecks the mute toggle.
     */
    public void onStopSession() {
        handler.removeCallbacks(refreshAdapter);
        AnimationUtils.collapse(binding.minMaxContainer);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isChannelDetected.set(false);
                mPlayingParams.isDisconnected = true;
                mPlayingParams.channel = null;
                binding.toggleMute.setChecked(false);
            }
        }, 800);
    }

    /**
     * Shifts sync by 200 ms, moves the pointer one 19 dp step and records the new stored latency;
     * the minus handler mirrors this with -200, BACKWARD and "left".
     */
    public void onAudioSyncPlusClick(View v) {
        AudioSessionManager.getInstance().onAdjustSync(200);
        moveTunerPointer(eTunerPointer.FORWARD);
        syncChangeEvent("right");
    }

    public void onAudioSyncMinusClick(View v) {
        AudioSessionManager.getInstance().onAdjustSync(-200);
        moveTunerPointer(eTunerPointer.BACKWARD);
        syncChangeEvent("left");
    }


    //Inner Classes & Interfaces

    private class AudioConnectionListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isVisible())
                return;

            String callbackValue = intent.getStringExtra("state");
            switch (callbackValue) {
                case "disconnected": {
                    // If screen is hidden -  don't show dialog
                    if(!isVisible()){
                        return;
                    }
                    // A pop up is already shown
                    if(reconnectDialog != null)
                        return;

                    reconnectDialog = new ProgressDialog(getContext());
                    reconnectDialog.setTitle(FirebaseCfg.getString("asset_hud_reconnecting_title"));
                    reconnectDialog.setMessage(FirebaseCfg.getString("asset_hud_reconnecting_text"));
                    reconnectDialog.setCancelable(false);
                    // Both buttons stop the session through onStopClick; Cancel also clears
                    // channel detection before stopping.
                    reconnectDialog.setButton(DialogInterface.BUTTON_POSITIVE, FirebaseCfg.getString("asset_hud_reconnecting_rescan_button"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int id) {
                            dialogInterface.dismiss();
                            logMethod("Rescan click");
                            onStopClick(null);
                        }
                    });
                    reconnectDialog.setButton(DialogInterface.BUTTON_NEGATIVE, FirebaseCfg.getString("asset_dialog_button_cancel_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int id) {
                            isChannelDetected.set(false);
                            onStopClick(null);
                            dialogInterface.dismiss();
                        }
                    });
                    reconnectDialog.show();

                    // The reconnect event carries the session id so it can be matched with the
                    // sync_change events.
                    Bundle bundle = new Bundle();
                    bundle.putString("session_id", mPlayingParams.sessionId);
                    EventUtils.logEvent("sync_reconnect", bundle);
                    break;
                }
                case "connected": {
                    // LocalBroadcastManager delivers on the main thread, so this Handler posts to
                    // the main looper. Clearing the field lets a later disconnect show a new
                    // dialog.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(reconnectDialog == null)
                                return;

                            reconnectDialog.dismiss();
                            reconnectDialog = null;
                        }
                    }, 1000);

                }
            }
        }
    }

    /**
     * On a connection error it closes any reconnecting dialog, stops the session as if the user
     * pressed stop, and shows a message with a single OK button.
     */
    private class AudioConnectionTimeOutListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (reconnectDialog != null)
                reconnectDialog.dismiss();

            onStopClick(null);
            new AlertDialog.Builder(getContext()).setMessage(FirebaseCfg.getString("asset_tutorial_will_stop_audio_text")).setPositiveButton(FirebaseCfg.getString("asset_ok_text"), null).show();


        }
    }

    /**
     * Checking mutes sync. Unchecking unmutes only if high-accuracy location, system location and
     * both location permissions are all available. Otherwise it puts the main mute toggle back to
     * checked and asks HomeActivity for a location request with code 512.
     */
    private class MuteChangeListener implements OnCheckedChangeListener {
        AlertDialog dlg;

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isMuteChecked) {

            logMethod("Mute Click");
            if (isMuteChecked) {
                AudioSessionManager.getInstance().muteSync();
                EventUtils.logEvent("mute", true, false);
            } else {
                if (LocationProvider.isHighAccuracyEnabled() && LocationServiceHelper.isSystemLocationEnabled() && isLocationPermissionGranted()) {
                    AudioSessionManager.getInstance().unmuteSync();
                    EventUtils.logEvent("unmute", true, false);
                } else {
                    HomeActivity homeActivity = (HomeActivity) getActivity();
                    binding.toggleMute.setChecked(true);
                    if (homeActivity != null) {
                        homeActivity.createLocationRequest(512);
                    }
                }
            }
        }
    }

    /**
     * True only when both fine and coarse location are granted; the loop stops at the first
     * missing permission.
     */
    private boolean isLocationPermissionGranted() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        boolean granted = true;
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(App.getInstance(), perm) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        return granted;
    }

    // Observer that can get notified when the content of Settings is changed i.e change in volume
    public class SettingsContentObserver extends ContentObserver {
        private AudioManager audioManager;

        public SettingsContentObserver(Context c, Handler handler) {
            super(handler);

            this.audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Same volume rule as isBoostVolumeVisible, applied only while the session is valid.
            if (mPlayingParams.isValid()) {
                float volumePercent;
                float currentVolume = (float) this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                float maxVolume = (float) this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                volumePercent = (currentVolume / maxVolume) * 100.0f;


                if (volumePercent > 80) {
                    // A visible minimized mute toggle means the panel is minimized, so the bar's
                    // boost button is shown as well and takes the one-time tooltip.
                    if (toggleMuteMinimized.getVisibility() == View.VISIBLE) {
                        binding.boostVolumeBar.setVisibility(View.VISIBLE);
                        boolean hasTooltipBeenShown = PowerPreference.getDefaultFile().getBoolean("boost_volume_tooltip_shown");
                        if (!hasTooltipBeenShown) {
                            PowerPreference.getDefaultFile().put("boost_volume_tooltip_shown", true);

                            showTooltip(binding.boostVolumeBar);
                        }
                    }
                    // Since the bar branch has already set the flag, at most one tooltip is shown
                    // per volume change, and only until the flag is saved.
                    binding.boostVolume.setVisibility(View.VISIBLE);
                    boolean hasTooltipBeenShown = PowerPreference.getDefaultFile().getBoolean("boost_volume_tooltip_shown");
                    if (!hasTooltipBeenShown) {
                        PowerPreference.getDefaultFile().put("boost_volume_tooltip_shown", true);

                        showTooltip(binding.boostVolume);
                    }
                } else {
                    // At or below 80 percent both boost buttons are hidden only when
                    // AudioPlayer.volumeValue is 0; otherwise they keep their current visibility.
                    if (AudioPlayer.volumeValue == 0) {
                        binding.boostVolume.setVisibility(View.GONE);
                        binding.boostVolumeBar.setVisibility(View.GONE);
                    }
                }

                Log.d("SettingsContentObserver", "percent " + volumePercent);
            }
        }
    }
}
