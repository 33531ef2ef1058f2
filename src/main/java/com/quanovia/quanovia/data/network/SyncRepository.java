/*
 * Drives sync sessions with the server through the shared ServerAccess API, queuing each call so
 * results come back asynchronously. syncIntoChannel records a "sync_start" analytics event and
 * posts the chosen channel and location. patchSync updates a session by id with a stop flag and
 * latency. requestAssignment asks for a relay for a session by id. The nested classes are the JSON
 * bodies and answers, mapped by Gson through their SerializedName keys; the same SyncChannelBody
 * and SyncResponse types serve both the start and the assignment calls.
 */
package com.quanovia.quanovia.data.network;

import com.google.gson.annotations.SerializedName;
import com.quanovia.quanovia.ServerAccess;
import com.quanovia.quanovia.data.model.api.CallError;
import com.quanovia.quanovia.data.model.api.Callback;
import com.quanovia.quanovia.data.network.model.AudioChannel;
import com.quanovia.quanovia.utils.EventUtils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class SyncRepository {

    private static SyncRepository sInstance;

    public static SyncRepository getInstance() {
        if (sInstance == null) {
            sInstance = new SyncRepository();
        }
        return sInstance;
    }

    public void syncIntoChannel(SyncChannelBody channelBody,
                                Callback<SyncResponse> callback) {
        
        // Logged before the request is queued, so the event is counted even when the request later
        // fails.
        EventUtils.logEvent("sync_start");

        ServerAccess
                .getInstance()
                .getApi()
                .syncIntoChannel(channelBody)
                .enqueue(callback);
    }

    public void patchSync(String sessionId, SyncPatchBody body) {
        // Both callback methods are empty, so the answer and any error are dropped and the caller
        // learns nothing of the outcome.
        ServerAccess.getInstance().getApi().patchSync(sessionId, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void success(ResponseBody body, Response<ResponseBody> response) {

            }

            @Override
            public void failure(CallError error) {

            }
        });
    }

    /**
     * Asks for a new UDP relay of a running session (the earlier UDP audio path); the answer's
     * assignment names the relay's host and port.
     */
    public void requestAssignment(String sessionId, String channelId, Callback<SyncResponse> callback) {
        // Only the channel id is set: the latitude, longitude, accuracy, altitude and altitude
        // accuracy primitives go out as 0, and placeId stays null, which Gson leaves out by
        // default.
        SyncChannelBody body = new SyncChannelBody();
        body.setChannelId(channelId);
        ServerAccess.getInstance().getApi().requestAssignment(sessionId, body).enqueue(callback);
    }

    /**
     * Request body shared by the sync start and assignment calls; unset numeric fields are still
     * serialized as 0, while unset strings are null.
     */
    @SuppressWarnings("ALL")
    public static class SyncChannelBody {

        @SerializedName("selected_channel_id")
        public String channelId;
        @SerializedName("latitude")
        public double latitude;
        @SerializedName("longitude")
        public double longitude;
        @SerializedName("accuracy")
        public double accuracy;
        @SerializedName("altitude")
        public double altitude;
        /**
         * A float, unlike the other location fields, which are doubles.
         */
        @SerializedName("altitude_accuracy")
        public float altitudeAccuracy;
        @SerializedName("place_id")
        public String placeId;

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setAccuracy(double accuracy) {
            this.accuracy = accuracy;
        }

        public void setAltitude(double altitude) {
            this.altitude = altitude;
        }

        public void setAltitudeAccuracy(float altitudeAccuracy) {
            this.altitudeAccuracy = altitudeAccuracy;
        }

        public void setPlaceId(String placeId) {
            this.placeId = placeId;
        }
    }

    /**
     * Relay a session's UDP audio comes from; the port is sent as a string.
     */
    public static class Assignment {
        @SerializedName("host")
        public String host;

        @SerializedName("port")
        public String port;
    }

    /**
     * Answer of both the sync start and the assignment call; id is the session's id and
     * selectedChannelId picks one entry of possibleAudioChannels.
     */
    public static class SyncResponse {

        @SerializedName("id")
        public String id;

        @SerializedName("selected_channel_id")
        public String selectedChannelId;

        @SerializedName("possible_audio_channels")
        public ArrayList<AudioChannel> possibleAudioChannels;

        /**
         * The UDP relay of the earlier audio path; absent in the CDN path's answers.
         */
        @SerializedName("assignment")
        public Assignment assignment;

        /**
         * Never returns null: gives a new empty AudioChannel when the list is null or empty or
         * when no entry matches. With selectedChannelId "b" and channel ids "a", "b", the loop
         * returns the second entry; with selectedChannelId null, equals never matches and the
         * empty channel is returned. Entries whose id is null are skipped.
         */
        public AudioChannel getSelectedChannel() {
            if (possibleAudioChannels == null || possibleAudioChannels.size() <= 0) {
                return new AudioChannel();
            }
            for (AudioChannel audioChannel : possibleAudioChannels) {
                if (audioChannel.id != null && audioChannel.id.equals(selectedChannelId)) {
                    return audioChannel;
                }
            }
            return new AudioChannel();
        }
    }

    /**
     * Body of patchSync, sent as {"user_stop": ..., "latency": ...}; both fields are primitives,
     * so they are always sent, as false and 0 when never set.
     */
    public static class SyncPatchBody {

        @SerializedName("user_stop")
        boolean userStop;

        @SerializedName("latency")
        double latencyMillis;

        public double getLatencyMillis() {
            return latencyMillis;
        }

        public void setLatencyMillis(double latencyMillis) {
            this.latencyMillis = latencyMillis;
        }

        public boolean isUserStop() {
            return userStop;
        }

        public void setUserStop(boolean userStop) {
            this.userStop = userStop;
        }
    }
}
