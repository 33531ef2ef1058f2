/*
 * Runs the quick tune screen. getChannels fetches nearby channels once the device has a valid
 * location, and retries every 1000 ms through the handler while permission is granted but no fix
 * exists. QuickTuneChannelsCallback keeps only the quick-tune channels for the view. Clicking a
 * channel that isn't playing posts a sync body built from the current location, and SyncCallback
 * turns the reply into PlayingParams and starts WelrevikService. The home screen is held back by
 * the size of any negative latency, and every outcome reaches the screen through QuickTuneView.
 */
package com.quanovia.quanovia.ui.fragment.quicktune;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.quanovia.quanovia.App;
import com.quanovia.quanovia.data.model.api.CallError;
import com.quanovia.quanovia.data.model.api.Callback;
import com.quanovia.quanovia.data.network.ChannelsRepository;
import com.quanovia.quanovia.data.network.SyncRepository;
import com.quanovia.quanovia.data.network.model.AudioChannel;
import com.quanovia.quanovia.data.network.model.ChannelsResponse;
import com.quanovia.quanovia.data.prefs.Prefs;
import com.quanovia.quanovia.streaming.PlayingParams;
import com.quanovia.quanovia.streaming.WelrevikService;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;
import com.quanovia.quanovia.utils.location.LocationProvider;

import java.util.ArrayList;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Presenter for the quick tune screen: loads nearby channels, syncs into a chosen one and starts
 * WelrevikService with the result.
 */
public class QuickTunePresenter {
    private static final String TAG = "QuickTune";

    private final Handler handler;
    private final QuickTuneView view;
    private final SyncRepository syncRepository;
    private final ChannelsRepository channelsRepository;

    /**
     * One shared instance, posted both by the retry path in getChannels and by onLocatingGranted;
     * each run simply calls getChannels again.
     */
    private Runnable getChannelRunnable = new GetChannelRunnable();


    public QuickTunePresenter(
            QuickTuneView view,
            ChannelsRepository channelsRepository,
            SyncRepository syncRepository,
            Handler handler) {
        this.view = view;
        this.channelsRepository = channelsRepository;
        this.syncRepository = syncRepository;
        this.handler = handler;
    }

    public void onChannelClicked(ChannelsResponse channel, boolean isPlaying) {
        Timber.d("quicktune channel click, name = %s", channel.getName());
        // A click on the channel that is already playing stops streaming instead of syncing again.
        if (!isPlaying) {

            SyncRepository.SyncChannelBody channelBody = new SyncRepository.SyncChannelBody();
            channelBody.setChannelId(channel.getId());

            // Without a valid location no sync request is sent and the view is not told anything.
            if (LocationProvider.isValid()) {
                Location location = LocationProvider.getLocation();
                channelBody.setLongitude(location.getLongitude());
                channelBody.setLatitude(location.getLatitude());
                channelBody.setAccuracy(location.getAccuracy());
                channelBody.setAltitude(location.getAltitude());
                channelBody.setPlaceId(channel.getPlaceId());
                // getVerticalAccuracyMeters exists only from API 26, so older devices send the
                // body without altitude accuracy.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    channelBody.setAltitudeAccuracy(location.getVerticalAccuracyMeters());
                }

                syncRepository.syncIntoChannel(channelBody, new SyncCallback());
            }

        } else {
            view.stopStreaming();
        }
    }

    /**
     * Receives the syncIntoChannel result: success hands the response to startWelrevikService, and
     * failure shows the sync error.
     */
    public class SyncCallback extends Callback<SyncRepository.SyncResponse> {
        @Override
        public void success(SyncRepository.SyncResponse syncResponse, Response<SyncRepository.SyncResponse> response) {
            Timber.d("success() called with: syncResponse = [" + syncResponse + "], response = [" + response + "]");
            startWelrevikService(syncResponse);
        }

        @Override
        public void failure(CallError error) {
            Timber.d("failure() called with: error = [" + error + "]");
            view.showSyncError();
        }
    }

    private void startWelrevikService(SyncRepository.SyncResponse syncResponse) {
        Timber.d("starting Welrevik Service, channelId = %s", syncResponse.selectedChannelId);
        AudioChannel channel = syncResponse.getSelectedChannel();

        PlayingParams playingParams = new PlayingParams.Builder()
                .setSessionId(syncResponse.id)
                .setChannel(channel)
                .build();

        // Latency is copied onto the params after build, from the same channel passed to the
        // builder.
        playingParams.latency = channel.latency;

        // Stored in milliseconds, truncated toward zero by the int cast: a latency of 0.25 gives
        // 250, and -1.5 gives -1500.
        Prefs.getInstance().putInt("latency_after_sync", (int) (channel.latency * 1000));

        Intent intent = new Intent(App.getInstance(), WelrevikService.class);
        intent.putExtra("PlayParams", playingParams);

        if (playingParams.isValid()) {
            // If the service is already running, the stop reason is set to QT before the new start
            // intent reaches it.
            if (WelrevikService.isRun) {
                WelrevikService.syncStopReason = WelrevikService.SyncStopReason.QT;
            }

            App.getInstance().startService(intent);

            if (playingParams.getLatency() < 0) {
                view.showSyncingScreen();
                // negative latency: wait that long before showing the home screen
                long sleep = (long)(playingParams.getLatency() * 1000.0 * -1);
                showHomeScreen(sleep, playingParams);
            } else {
                view.showHomeScreen(playingParams);
            }
        } else {
            view.showSyncError();
        }
    }

    /**
     * Posts a one-off runnable, so the home screen appears after the delay unless something
     * removes it from the handler first.
     */
    private void showHomeScreen(long delay, final PlayingParams playingParams) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.showHomeScreen(playingParams);
                }
            }, delay);
    }

    /**
     * Three cases: a valid location fetches channels; a missing fine-location permission shows the
     * request screen; otherwise the call either retries in 1000 ms (high accuracy on) or shows the
     * request screen.
     */
    public void getChannels() {
        Timber.d("getChannels() invoked");
        if (LocationProvider.isValid()) {
            Timber.d("Location valid, requesting quicktune channels");
            // The repository call suspends, so it runs in the app's coroutine scope.
            Location location = LocationProvider.getLocation();
            // channelsRepository.getChannels is a suspend call, launched here on the app scope,
            // and its results arrive through QuickTuneChannelsCallback.
            BuildersKt.launch(App.getInstance().getCoroutineScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, continuation) -> channelsRepository.getChannels(location, new QuickTuneChannelsCallback(), continuation));
        } else if (ContextCompat.checkSelfPermission(App.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            view.showRequestLocationScreen();
        } else {
            if (LocationProvider.isHighAccuracyEnabled()) {
                // It keeps rescheduling itself every second until a location becomes valid,
                // permission is lost or high accuracy is turned off.
                handler.postDelayed(getChannelRunnable, 1000);
                Timber.d("Location invalid, high accuracy enabled, scheduled getChannels()");
            } else {
                Timber.d("Location invalid, high accuracy disabled, showing requestLocationScreen");
                view.showRequestLocationScreen();
            }
        }
    }

    private class GetChannelRunnable implements Runnable {
        @Override
        public void run() {
            getChannels();
        }
    }

    public class QuickTuneChannelsCallback extends Callback<ArrayList<ChannelsResponse>> {
        @Override
        public void success(ArrayList<ChannelsResponse> channelsResponses, Response<ArrayList<ChannelsResponse>> response) {
            // Only channels flagged as quick tune reach the view; a reply with none of them counts
            // as an empty list.
            ArrayList<ChannelsResponse> finalList = new ArrayList<>();
            for (ChannelsResponse channel : channelsResponses) {
                if (channel.isQuickTune()) {
                    finalList.add(channel);
                }
            }

            int listSize = finalList.size();
            if (listSize > 0) {
                view.updateChannelsList(finalList);
            } else {
                view.showThereIsNoChannel();
            }
            // The event is logged on every success, with the filtered count as a string, "0"
            // included.
            Bundle bundle = new Bundle();
            bundle.putString("count", String.valueOf(listSize));
            EventUtils.logEvent("quick_tune_list_loaded", bundle, true, false);
        }

        @Override
        public void failure(CallError error) {
            view.showGetChannelError();
            Timber.d("failure() called with: error = [" + error + "]");
        }
    }

    public void getNoChannelTextsRemoteConfig() {
        String quickTuneText = FirebaseCfg.getString("asset_quick_tune_title_text");
        String locatingText = FirebaseCfg.getString("asset_quick_tune_no_channels_text");
        // Null values from remote config are replaced with empty strings before they reach the
        // view.
        if (quickTuneText == null) {
            quickTuneText = "";
        }
        if (locatingText == null) {
            locatingText = "";
        }

        view.updateTexts(quickTuneText, locatingText);
    }

    public void onLocatingGranted() {
        // Waits one second after the grant before fetching, the same delay as the retry path.
        handler.postDelayed(getChannelRunnable, 1000);
    }

    public void getLocationTextsRemoteConfig() {
        String title = FirebaseCfg.getString("asset_quick_tune_location_title_text");
        String subtitle =  FirebaseCfg.getString("asset_quick_tune_location_sub_title_text");
        String buttonText = FirebaseCfg.getString("asset_quick_tune_location_button_text");

        // Unlike getNoChannelTextsRemoteConfig, these values are passed on without any null
        // fallback.
        view.updateLocationViewTexts(title, subtitle, buttonText);
    }
}
