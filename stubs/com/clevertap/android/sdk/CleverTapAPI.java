/*
 * Stand-in for the CleverTap SDK (not served by any registry): it records the events, profile
 * values and identity in memory; nothing is sent. The notification channel is created for real.
 */
package com.clevertap.android.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CleverTapAPI {
    private static CleverTapAPI defaultInstance;

    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Object> profile = Collections.synchronizedMap(new HashMap<>());
    private Location location;

    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        if (defaultInstance == null) defaultInstance = new CleverTapAPI();
        return defaultInstance;
    }

    public static synchronized CleverTapAPI instanceWithConfig(Context context, CleverTapInstanceConfig config) {
        defaultInstance = new CleverTapAPI();
        return defaultInstance;
    }

    public static void changeCredentials(String accountId, String token) {
    }

    public static void createNotificationChannel(Context context, String channelId, CharSequence channelName,
            String channelDescription, int importance, boolean showBadge) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(channelDescription);
        channel.setShowBadge(showBadge);
        manager.createNotificationChannel(channel);
    }

    public void enableDeviceNetworkInfoReporting(boolean value) {
    }

    public void onUserLogin(Map<String, Object> profile) {
        this.profile.clear();
        this.profile.putAll(profile);
    }

    public void pushEvent(String eventName, Map<String, Object> eventActions) {
        events.add(eventName);
    }

    public void pushProfile(Map<String, Object> profile) {
        this.profile.putAll(profile);
    }

    public void removeValueForKey(String key) {
        profile.remove(key);
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
