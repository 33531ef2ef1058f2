/*
 * Shows a "syncing to" screen for a channel while a colored frame over an image shrinks to
 * nothing, then notifies the hosting activity through SyncingAnimationListener. onCreate derives
 * the duration from PlayingParams.latency. onCreateView caches the views. onViewCreated records
 * the start time and posts a runnable that redraws every 30 ms until the elapsed time passes the
 * duration. The host activity must implement the listener or onAttach throws; after onDetach the
 * completion call is skipped.
 */
package com.quanovia.quanovia.mainscreen;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.databinding.FragmentSyncingAnimationBinding;
import com.quanovia.quanovia.streaming.PlayingParams;
import com.quanovia.quanovia.utils.Welrevik;

import timber.log.Timber;

public class SyncingAnimationFragment extends Fragment {
    private static final String PLAYING_PARAMS = "PlayingParams";

    /**
     * Read from the arguments in onCreate. Its channel is shown in the syncing text.
     */
    private PlayingParams playingParams;
    /**
     * Set in onViewCreated and read on every tick of the runnable.
     */
    private long animStartTime;
    /**
     * Duration in milliseconds, never negative.
     */
    private long mAnimationDuration;
    private SyncingAnimationListener mListener;
    private FragmentSyncingAnimationBinding binding;
    private ImageView imgSyncingUnder;
    private FrameLayout layoutSyncingFrame;
    private TextView txtSyncing;


    private final Handler mHandler = new Handler();
    /**
     * On each run the runnable measures the time since animStartTime. Once that exceeds the
     * duration, it calls the listener and stops rescheduling itself; otherwise it shrinks the
     * frame and runs again 30 ms later.
     */
    private final Runnable mCapturingAnimation = new Runnable() {
            long totalDelay = 0;

            @Override
            public void run() {
                totalDelay = (System.currentTimeMillis() - animStartTime);
                if (totalDelay > mAnimationDuration) {
                    if (mListener != null) {
                        mListener.onSyncAnimationComplete();
                    }
                } else {
                    ViewGroup.LayoutParams layoutParams = layoutSyncingFrame.getLayoutParams();
                    // The frame's height falls linearly from the image height to zero. For
                    // example, with an image height of 400, a duration of 2000 and 500 ms elapsed:
                    // 400 * 1500 / 2000 = 300. Multiplying before dividing avoids losing the
                    // fraction to integer division.
                    layoutParams.height = imgSyncingUnder.getHeight() * (int)(mAnimationDuration - totalDelay) / (int)mAnimationDuration;
                    layoutSyncingFrame.setLayoutParams(layoutParams);
                    mHandler.postDelayed(this, 30);
                }
            }
    };

    public static SyncingAnimationFragment newInstance(PlayingParams playingParams) {
        SyncingAnimationFragment fragment = new SyncingAnimationFragment();
        Bundle args = new Bundle();
        args.putParcelable(PLAYING_PARAMS, playingParams);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            playingParams = getArguments().getParcelable(PLAYING_PARAMS);
            // latency is in seconds; 0.5 becomes 500 ms.
            long latency_ms = (long)(playingParams.latency * 1000);
            // A negative latency is waited out before playing, as the quick-tune presenter does, so
            // the animation lasts that long; otherwise it ends at the first tick.
            mAnimationDuration = Math.max(0L, -latency_ms);

            Timber.d("clockDiff: " + playingParams.clockDiff);
            Timber.d("latency_ms: " + latency_ms);
            Timber.d("mAnimationDuration: " + mAnimationDuration);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_syncing_animation, container, false);
        binding = FragmentSyncingAnimationBinding.bind(v);
        binding.setFragment(this);

        imgSyncingUnder = binding.syncingUnder;
        layoutSyncingFrame = binding.syncingFrame;
        txtSyncing = binding.txtDetectStatus;
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tints the underlying image with the welrevik_orange color through a color filter.
        int fillColor = getResources().getColor(R.color.welrevik_orange);
        imgSyncingUnder.setColorFilter(Welrevik.colorFilterFromColor(fillColor));

        // Timing starts when the view is created, not in onCreate, so the full duration plays on
        // screen.
        animStartTime = System.currentTimeMillis();
        mHandler.postDelayed(mCapturingAnimation, 30);

        // Fills the syncing_animation_syncing_to format string with the channel name.
        String text = String.format(getString(R.string.syncing_animation_syncing_to), playingParams.channel);
        txtSyncing.setText(text);
    }   
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast doubles as a check that the host activity implements
            // SyncingAnimationListener.
            mListener = (SyncingAnimationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Ticks that still run after detach then skip the completion call instead of reaching a
        // detached activity.
        mListener = null;
    }

    public interface SyncingAnimationListener {
        void onSyncAnimationComplete();
    }
}
