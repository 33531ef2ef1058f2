/*
 * Each public getter names one item/name pair and a default. The shared lookup parses the stored
 * JSON once, keeps it in a static field, and returns the stored text or the default.
 */
package com.quanovia.quanovia;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Server-provided user-facing texts, stored as JSON {item: {name: text}} under "messages" in the
 * "Welrevik" preferences. Missing entries fall back to the given default.
 */
public class Messages {

    /**
     * Parsed once per process and then reused, so preferences changed after the first lookup are
     * not seen until the process restarts.
     */
    private static JsonObject messages;

    /**
     * A resource id of 0 gives an empty default without touching resources.
     */
    private static String getMessage(String item, String name, int defaultResourceId) {
        String defaultValue = defaultResourceId == 0 ? "" : App.getInstance().getResources().getString(defaultResourceId);
        return getMessage(item, name, defaultValue);
    }

    /**
     * Example: stored {"feedback":{"thank_you":"Thanks!"}} makes getFeedbackThankYou return
     * "Thanks!", and a missing item or name returns the default. If the item value is not a JSON
     * object, Gson's getAsJsonObject throws.
     */
    private static String getMessage(String item, String name, String defaultValue) {
        if (messages == null) {
            SharedPreferences prefs = App.getInstance().getSharedPreferences("Welrevik", Context.MODE_PRIVATE);
            String messagesStr = prefs.getString("messages", "");
            if (!messagesStr.equals("")) {
                Gson gson = new Gson();
                messages = gson.fromJson(messagesStr, JsonObject.class);
            } else {
                messages = new JsonObject();
            }
        }

        if (!messages.has(item)) {
            return defaultValue;
        }
        JsonObject itemObject = messages.getAsJsonObject().get(item).getAsJsonObject();
        if (!itemObject.has(name)) {
            return defaultValue;
        }
        return itemObject.get(name).getAsString();
    }

    public static String getFeedbackThankYou() {
        return getMessage("feedback", "thank_you", R.string.feedback_thanks);
    }

    public static String getFeedbackChannelSent() {
        return getMessage("feedback", "channel_sent", R.string.supported_channel_update_success);
    }

    public static String getShareBody() {
        return getMessage("share", "share_body", R.string.share_body);
    }

    public static String getUploadFailed() {
        return getMessage("upload", "upload_failed", R.string.detection_server_upload_failed);
    }

    public static String getLocationServicesNotAuthorized() {
        return getMessage("location", "location_services_not_authorized", R.string.unable_to_get_location);
    }

    public static String getLocationDistanceLimitReached() {
        return getMessage("location", "distance_limit_reached", "Rescan the nearest TV so we can keep the audio coming");
    }

    public static String getUnableToGetProfile() {
        return getMessage("profile", "unable_to_get_profile", R.string.unable_to_get_profile);
    }

    /**
     * An empty default means callers get "" when the server sent no text.
     */
    public static String getNoAudioStream() {
        return getMessage("audio", "no_audio_stream", "");
    }

    public static String getInfoUrlNotReachable() {
        return getMessage("info", "url_not_reachable", "");
    }


    public static String getCameraNotAuthorized() {
        return getMessage("camera", "camera_not_authorized", "");
    }

}
