/*
 * Shows scan progress as a detection request moves through its stages, driven by calls to
 * setStatus. Each status sets the status text, advances a progress bar by 33 and logs analytics. A
 * sync result that names a channel also starts the playback service with the session parameters.
 * Both sync outcomes end in syncComplete, which fills the bar and 100 ms later tells the hosting
 * activity through SyncingAnimationListener whether the fragment had been stopped by then.
 */
package com.quanovia.quanovia.detection;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingUtil;

import com.quanovia.quanovia.App;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.data.model.api.responses.DetectStatusResult;
import com.quanovia.quanovia.data.prefs.Prefs;
import com.quanovia.quanovia.databinding.FragmentDetectionBinding;
import com.quanovia.quanovia.logging.Log;
import com.quanovia.quanovia.streaming.PlayingParams;
import com.quanovia.quanovia.streaming.WelrevikService;
import com.quanovia.quanovia.ui.fragment.base.BaseFragment;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;

public class DetectionFragment extends BaseFragment {
    @Override
    public String getScreenName() {
        return "detect_screen";
    }

    /**
     * START_AUDIO has no branch in either switch, so for it setStatus only sets the text and logs
     * the status.
     */
    enum SyncStatus {
        UPLOADING,
        DETECTING,
        SYNC,
        START_AUDIO
    }

    /**
     * Bound to the looper of the thread that creates the fragment, so the delayed completion
     * callback runs on that thread.
     */
    private final Handler handler = new Handler();
    private final OnSyncAnimationComplete onSyncAnimationComplete = new OnSyncAnimationComplete();
    private SyncingAnimationListener mListener;
    private FragmentDetectionBinding mBinding;
    /**
     * Written by onStart and onStop and read only when the completion callback fires, so it
     * reflects the state at that moment, not when syncComplete ran.
     */
    private boolean isAppInBackground;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding must exist before the setStatus call below, which writes into its views.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_detection, container, false);
        EventUtils.logEvent("detect_screen");
        EventUtils.setCurrentScreen("detect_screen");

        // No result is passed because the UPLOADING branch reads nothing from it.
        setStatus(FirebaseCfg.getString("asset_state_upload_text"), SyncStatus.UPLOADING, null);
        return mBinding.getRoot();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement SyncingAnimationListener; otherwise attaching
            // fails with a ClassCastException that includes the activity in its message.
            mListener = (SyncingAnimationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement OnFragmentInteractionListener");
        }
    }


    /**
     * Requires onCreateView to have run; detectStatusResult may be null only for UPLOADING and
     * START_AUDIO, since DETECTING and SYNC read its fields.
     */
    void setStatus(String text, SyncStatus status, DetectStatusResult detectStatusResult) {
        mBinding.syncStatusText.setText(text);
        // Progress advances before the branch below, so even a failed sync moves the bar.
        setProgressBarProgress(status);

        Log.INSTANCE.i("welrevik-detection              ", "New detection status = " + status.name());

        switch (status) {
            case UPLOADING: {
                break;
            }
            case DETECTING: {
                Bundle bundle1 = new Bundle();
                bundle1.putString("session_id", detectStatusResult.id);
                EventUtils.logEvent("scan_uploaded", bundle1);
                break;
            }
            case SYNC: {
                // A null or empty channel marks a failed detection: the failure reason is logged
                // and the fragment still finishes through syncComplete.
                if (TextUtils.isEmpty(detectStatusResult.channel)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("session_id", detectStatusResult.id);
                    bundle.putString("reason", detectStatusResult.failureReason);
                    EventUtils.logEvent("failed_detection", bundle);
                    syncComplete();
                } else {
                    // The selected channel may be null here and is checked before each use.
                    if (detectStatusResult.selectedAudioChannel != null) {
                        setChannelName(detectStatusResult.selectedAudioChannel.name);
                    }

                    Bundle bundle2 = new Bundle();
                    bundle2.putString("session_id", detectStatusResult.id);
                    if (detectStatusResult.selectedAudioChannel != null) {
                        // Latency is multiplied by 1000 and truncated toward zero; e.g. 0.2509
                        // becomes 250.
                        bundle2.putInt("latency_millisec", (int) (detectStatusResult.selectedAudioChannel.latency * 1000));
                        bundle2.putString("channel_id", detectStatusResult.selectedAudioChannel.id);
                    }
                    EventUtils.logEvent("detect_success", bundle2);

                    // The service is started before the latency is saved and before completion is
                    // signalled.
                    startWelrevikService(detectStatusResult);
                    if (detectStatusResult.selectedAudioChannel != null) {
                        Prefs.getInstance().putInt("latency_after_sync", (int) (detectStatusResult.selectedAudioChannel.latency * 1000));
                    }
                    syncComplete();
                }
                break;
            }
        }
    }

    /**
     * Builds playback parameters from the result and the scan start time kept in Prefs. It starts
     * the service in the foreground through the application context only when those parameters
     * report themselves valid; otherwise only the log line and the sync_start event remain.
     */
    private void startWelrevikService(DetectStatusResult detectionResult) {
        Log.INSTANCE.i("welrevik-detection              ", "Start session service");
        EventUtils.logEvent("sync_start");

        PlayingParams playingParams = new PlayingParams.Builder()
                .setSessionId(detectionResult.id)
                .setChannel(detectionResult.selectedAudioChannel)
                .setScanStartMillisTime(Prefs.getInstance().getLong("scan_start_millis_timestamp"))
                .build();
        // The tuner is set on the built object, not through the builder, and it is in place before
        // validation and before the parameters go into the intent.
        playingParams.tunerId = detectionResult.tuner;

        Intent intent = new Intent(App.getInstance(), WelrevikService.class);
        intent.putExtra("PlayParams", playingParams);

        if (playingParams.isValid()) {
            Log.INSTANCE.i("welrevik-detection              ", "About to start audio service after successful scan");
            App.getInstance().startForegroundService(intent);
        }
    }

    /**
     * Replaces the status text only when the name is non-empty; otherwise the text already set
     * stays.
     */
    private void setChannelName(String channelName) {
        if (!TextUtils.isEmpty(channelName)) {
            mBinding.syncStatusText.setText(channelName);
        }
    }

    /**
     * Reached from both sync branches; it sets the bar straight to 100 and posts the listener
     * callback 100 ms later.
     */
    private void syncComplete() {
        EventUtils.logEvent(
                "sync_succeed"
        );

        mBinding.progressBar.setProgress(100);
        handler.postDelayed(onSyncAnimationComplete, 100);
    }

    /**
     * Each call animates from whatever the bar shows at that moment to 33 more over 500 ms; three
     * steps from 0 reach 99, and a step started mid-animation begins from the partial value.
     */
    private void animateProgressBarIncrement(ProgressBar progressBar) {
        int startProgress = progressBar.getProgress();
        int toProgress = startProgress + 33;
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", startProgress, toProgress);
        animator.setDuration(500);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    private void setProgressBarProgress(SyncStatus status) {
        switch (status) {
            case UPLOADING:
            case DETECTING:
            case SYNC:
                animateProgressBarIncrement(mBinding.progressBar);
                break;
        }
    }

    /**
     * Runs on the handler's thread after the delay and reads isAppInBackground only then.
     */
    private class OnSyncAnimationComplete implements Runnable {
        @Override
        public void run() {
            mListener.onSyncAnimationComplete(DetectionFragment.this.isAppInBackground);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isAppInBackground = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isAppInBackground = true;
    }

    /**
     * Implemented by the hosting activity; the flag says whether the fragment had been stopped
     * when the completion fired.
     */
    public interface SyncingAnimationListener {
        void onSyncAnimationComplete(boolean appInBackground);
    }
}
