package com.talvato.android.quinoa.lib.notifications;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.QuinoaContext;

import java.lang.reflect.Type;
import java.util.HashSet;

/**
 * Keeps the notification events not yet uploaded, as one JSON array in the shared preferences.
 */
public class QuinoaNotificationEventsManager {

    static final String NOTIFICATION_EVENTS_STORE = "QuinoaNotificationEvents";
    static final String NOTIFICATION_EVENTS_KEY = "notification_events";

    private static final Type EVENTS_TYPE = new TypeToken<HashSet<QuinoaNotificationEvent>>() { }.getType();
    /**
     * Serializes the read-modify-write of every instance on the one store.
     */
    private static final Object LOCK = new Object();

    private final SharedPreferences mReader;

    public QuinoaNotificationEventsManager(QuinoaContext quinoaContext) {
        mReader = quinoaContext.getSharedPreferences(NOTIFICATION_EVENTS_STORE);
    }

    public HashSet<QuinoaNotificationEvent> getAllNotificationEvents() {
        synchronized (LOCK) {
            String json = mReader.getString(NOTIFICATION_EVENTS_KEY, "");
            if (TextUtils.isEmpty(json)) {
                return new HashSet<>();
            }
            HashSet<QuinoaNotificationEvent> events = GlobalGson.INSTANCE.fromJson(json, EVENTS_TYPE);
            return events != null ? events : new HashSet<QuinoaNotificationEvent>();
        }
    }

    public boolean addNotificationEvent(QuinoaNotificationEvent notificationEvent) {
        synchronized (LOCK) {
            HashSet<QuinoaNotificationEvent> events = getAllNotificationEvents();
            events.add(notificationEvent);
            return store(events);
        }
    }

    public boolean removeNotificationEvent(QuinoaNotificationEvent notificationEvent) {
        synchronized (LOCK) {
            HashSet<QuinoaNotificationEvent> events = getAllNotificationEvents();
            return events.remove(notificationEvent) && store(events);
        }
    }

    private boolean store(HashSet<QuinoaNotificationEvent> events) {
        return mReader.edit().putString(NOTIFICATION_EVENTS_KEY, GlobalGson.INSTANCE.toJson(events, EVENTS_TYPE)).commit();
    }
}
