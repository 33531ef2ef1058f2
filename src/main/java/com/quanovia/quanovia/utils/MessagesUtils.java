package com.quanovia.quanovia.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanovia.quanovia.App;
import com.quanovia.quanovia.R;

/**
 * this class is going to manage the messages that are going to be shown to
 * the user, taken from the stored messages when they exist there
 * and otherwise from the values stored in strings.xml
 */
public class MessagesUtils {

    private static JsonObject messages;

    /**
     * A resource id of 0 means no default, which falls back to an empty string without a resource
     * lookup.
     */
    private static String getMessage(String section, String tag, int defaultResource) {
        String defaultReturn = defaultResource == 0 ? "" : App.getInstance().getResources().getString(defaultResource);
        return getMessage(section, tag, defaultReturn);
    }

    /**
     * this method is going to return a message from the stored messages
     *
     * @param section       is the JSON object between {}
     * @param tag           is the element inside the {}
     * @param defaultReturn is the value to be returned in case it doesn't exist
     *                      in the stored messages
     * @return the correspondent message
     */
    private static String getMessage(String section, String tag, String defaultReturn) {
        // The stored JSON is parsed once and kept in a static field. Later changes to the stored
        // preference are not picked up until the process restarts.
        if (messages == null) {
            String storedMessages = App.getInstance()
                    .getSharedPreferences("Welrevik", Context.MODE_PRIVATE)
                    .getString("messages", "");

            // If nothing is stored, an empty object is used, so every lookup falls back to its
            // default.
            if (!storedMessages.equals("")) {
                messages = new Gson().fromJson(storedMessages, JsonObject.class);
            } else {
                messages = new JsonObject();
            }
        }
        if (!messages.has(section)) {
            return defaultReturn;
        }
        // Assumes the section is a JSON object; if it holds some other JSON type, getAsJsonObject
        // throws.
        JsonObject sectionObject = messages.getAsJsonObject().get(section).getAsJsonObject();
        if (!sectionObject.has(tag)) {
            return defaultReturn;
        }
        // A tag that is present wins over the default, even when its value is an empty string.
        return sectionObject.get(tag).getAsString();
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
