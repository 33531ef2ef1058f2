/*
 * Runs the playing screen for an audio session. It binds the player layout to the activity-scoped
 * PlayerActivityViewModel, fills a channel guide list from ChannelGuideRepository, and every 30
 * seconds asks the adapter to refresh its live program marker. Playing parameters come from
 * AudioSessionManager in onCreate, so onCreateView can read them. Two local broadcast receivers
 * react to connection changes: a lost connection opens one reconnect dialog, a restored one closes
 * it after a second, and a timeout stops the session and shows a notice. Destroying the view
 * unregisters both receivers, stops the refresh loop and, after a short delay, marks the
 * parameters disconnected.
 */
package com.quanovia.quanovia.player;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ObservableField;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.data.network.ChannelGuideRepository;
import com.quanovia.quanovia.databinding.FragmentStreamingBinding;
import com.quanovia.quanovia.managers.AudioSessionManager;
import com.quanovia.quanovia.streaming.PlayingParams;
import com.quanovia.quanovia.tvguide.ChannelGuideAdapter;
import com.quanovia.quanovia.tvguide.ChannelGuideAdapterData;
import com.quanovia.quanovia.tvguide.Program;
import com.quanovia.quanovia.ui.fragment.base.BaseFragment;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;

import java.util.ArrayList;
import java.util.List;

public class PlayerFragment extends BaseFragment {

    public static final String PLAY_PARAMS = "PlayParams";

    protected FragmentStreamingBinding binding;
    private ChannelGuideAdapter adapter;
    PlayerActivityViewModel streamingViewModel;
    /**
     * Bound by the layout. It is set from the params' validity and reset to false when the session
     * stops or the reconnect dialog is cancelled.
     */
    public final ObservableField<Boolean> isChannelDetected = new ObservableField<>();
    private PlayingParams mPlayingParams;
    /**
     * Name of the first program in the guide. It may hold null, but the view model always gets a
     * non-null string.
     */
    public final ObservableField<String> programName = new ObservableField<>();
    public final ObservableField<String> timeOfProgram = new ObservableField<>();
    private BroadcastReceiver mAudioConnectionListener = new AudioConnectionListener();
    private BroadcastReceiver mAudioConnectionTimeOutListener = new AudioConnectionTimeOutListener();
    /**
     * Also guards against a second reconnect dialog opening; the connected case clears it back to
     * null.
     */
    private ProgressDialog reconnectDialog;
    /**
     * Bound to the main looper, so the refresh loop and the delayed session reset run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable refreshAdapter = new RefreshAdapterTask();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenEvent();
        // Read here because onCreate runs before onCreateView, which reads timeOfProgram and
        // validity from it.
        mPlayingParams = AudioSessionManager.getInstance().getPlayingParams();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_streaming, container, false);
        // Registered with each view, as onDestroyView unregisters them with it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mAudioConnectionListener, new IntentFilter("AudiConnection"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mAudioConnectionTimeOutListener, new IntentFilter("AudioConnectionError"));
        registerLocalBroadcasts();
        binding = FragmentStreamingBinding.bind(view);
        // Scoped to the activity, so the fragment shares one view model instance with its
        // activity.
        streamingViewModel = new ViewModelProvider(requireActivity()).get(PlayerActivityViewModel.class);
        binding.setStreamingViewModel(streamingViewModel);
        binding.setFragment(this);
        binding.setLifecycleOwner(this);
        timeOfProgram.set(mPlayingParams.timeOfProgram);
        isChannelDetected.set(mPlayingParams.isValid());
        adapter = new ChannelGuideAdapter();
        binding.recyclerView.setAdapter(adapter);
        registerTvGuideObserver();
        // Starts the refresh loop at once; RefreshAdapterTask then repeats every 30 seconds until
        // onStopSession removes it.
        handler.post(refreshAdapter);
        PlayerControlsUtil.INSTANCE.setContent(binding.playerControls, streamingViewModel);
        return view;
    }

    private void registerTvGuideObserver() {
        ChannelGuideRepository mRepository = ChannelGuideRepository.Companion.getInstance();
        // Observed with the view lifecycle owner, so the observer is dropped with the view and
        // each new view registers a fresh one.
        mRepository.getChannelGuideList().observe(getViewLifecycleOwner(), response -> {
            // A missing response or program list clears the guide rather than keeping stale rows.
            if (response == null || response.getChannelPrograms() == null) {
                adapter.setDataList(new ArrayList<>());
            } else {
                List<ChannelGuideAdapterData> mDataList = new ArrayList<>();
                // The banner always sits at position 0, so program i lands at adapter position
                // i+1, and only the first program gets a true flag. For example, three programs
                // give four rows: the banner, then programs 0, 1 and 2 flagged true, false, false.
                mDataList.add(ChannelGuideAdapterData.BannerData.INSTANCE);
                ArrayList<Program> programs = response.getChannelPrograms();
                String icon = response.getChannelIcon();
                for (int i = 0; i < programs.size(); i++) {
                    Program program = programs.get(i);
                    mDataList.add(new ChannelGuideAdapterData.ProgramData(program, icon, i == 0));
                }
                adapter.setDataList(mDataList);
                // An empty program list leaves programName and the view model's show name as they
                // were.
                if (response.getChannelPrograms().size() > 0) {
                    String programName = response.getChannelPrograms().get(0).getShowName();
                    this.programName.set(programName);
                    programName = programName == null ? "" : programName;
                    streamingViewModel.setShowName(programName);
                }
            }
        });
    }

    protected void logScreenEvent() {
        EventUtils.logEvent("player_screen");
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAudioConnectionListener);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAudioConnectionTimeOutListener);
        if (reconnectDialog != null) {
            reconnectDialog.dismiss();
        }
        // Stops the refresh loop and schedules the disconnect reset before the view goes away.
        onStopSession();
        super.onDestroyView();
    }

    private void registerLocalBroadcasts() {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mAudioConnectionListener, new IntentFilter("AudiConnection"));
    }

    public void onStopClick(View view) {
        if (streamingViewModel != null) {
            streamingViewModel.onAudioSessionStopped();
        }
    }

    public void onStopSession() {
        handler.removeCallbacks(refreshAdapter);
        // The reset runs 800 ms later, even after the view is gone, and clears the channel on the
        // params object taken from AudioSessionManager. The removeCallbacks call above cancels
        // only the refresh task, not this reset.
        handler.postDelayed(() -> {
            isChannelDetected.set(false);
            mPlayingParams.isDisconnected = true;
            mPlayingParams.channel = null;
        }, 800);
    }

    @Override
    public String getScreenName() {
        return "streaming_screen";
    }

    private class RefreshAdapterTask implements Runnable {

        @Override
        public void run() {
            try {
                // Reschedules itself so the live program marker stays current
                handler.postDelayed(refreshAdapter, 30000);
                // Because the repost comes first, an exception from refreshLiveProgram is recorded
                // to Crashlytics and the loop still continues.
                adapter.refreshLiveProgram();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    private class AudioConnectionListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are dropped while the fragment is not visible, so a hidden screen opens
            // no dialog.
            if (!isVisible()) {
                return;
            }
            String state = intent.getStringExtra("state");
            if (state == null) {
                return;
            }
            switch (state) {
                case "disconnected":
                    if (!isVisible()) {
                        return;
                    }
                    // Only one reconnect dialog is kept at a time; further disconnected broadcasts
                    // are ignored until the connected case clears the field.
                    if (reconnectDialog != null) {
                        return;
                    }
                    reconnectDialog = new ProgressDialog(getContext());
                    reconnectDialog.setTitle(FirebaseCfg.getString("asset_hud_reconnecting_title"));
                    reconnectDialog.setMessage(FirebaseCfg.getString("asset_hud_reconnecting_text"));
                    // Not cancelable, so the user must choose rescan or cancel, and both choices
                    // stop the session through onStopClick.
                    reconnectDialog.setCancelable(false);

                    reconnectDialog.setButton(ProgressDialog.BUTTON_POSITIVE, FirebaseCfg.getString("asset_hud_reconnecting_rescan_button"), (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        onStopClick(null);
                    });

                    reconnectDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, FirebaseCfg.getString("asset_dialog_button_cancel_text"), (dialogInterface, i) -> {
                        isChannelDetected.set(false);
                        onStopClick(null);
                        dialogInterface.dismiss();
                    });

                    reconnectDialog.show();

                    Bundle bundle = new Bundle();
                    // Tags the reconnect event with the current session id.
                    bundle.putString("session_id", mPlayingParams.sessionId);
                    EventUtils.logEvent("sync_reconnect", bundle);

                    break;
                case "connected":
                    // Closes the dialog after 1000 ms. The null check covers a connected broadcast
                    // when no dialog is open, or an earlier delayed close that already cleared it.
                    new Handler().postDelayed(() -> {
                        if (reconnectDialog == null) {
                            return;
                        }
                        reconnectDialog.dismiss();
                        reconnectDialog = null;
                    }, 1000);
                    break;
            }
        }
    }

    private class AudioConnectionTimeOutListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismisses any reconnect dialog and stops the session before the notice. The notice
            // is skipped when the fragment has no context.
            if (reconnectDialog != null) {
                reconnectDialog.dismiss();
            }
            PlayerFragment.this.onStopClick(null);
            if (getContext() == null) {
                return;
            }
            // The OK button has no listener, so it only closes the dialog.
            new AlertDialog.Builder(getContext())
                .setMessage(FirebaseCfg.getString("asset_tutorial_will_stop_audio_text"))
                .setPositiveButton(FirebaseCfg.getString("asset_ok_text"), null)
                .show();
        }
    }
}
