/*
 * Callbacks the quick tune presenter uses to drive its screen: navigation to the request, syncing
 * and home screens, error states, the channel list, and texts from remote config.
 */
package com.quanovia.quanovia.ui.fragment.quicktune;

import com.quanovia.quanovia.data.network.model.ChannelsResponse;
import com.quanovia.quanovia.streaming.PlayingParams;

import java.util.List;

public interface QuickTuneView {
    void showRequestLocationScreen();
    void showSyncingScreen();
    /**
     * Receives the params built after a successful sync, either at once or after the
     * negative-latency delay.
     */
    void showHomeScreen(PlayingParams session);
    void showSyncError();
    void showGetChannelError();
    void updateChannelsList(List<ChannelsResponse> channelsResponses);
    void showThereIsNoChannel();
    void showLocationError();
    void stopStreaming();

    void updateTexts(String quickTuneText, String locatingText);

    void updateLocationViewTexts(String title, String subtitle, String buttonText);
}
