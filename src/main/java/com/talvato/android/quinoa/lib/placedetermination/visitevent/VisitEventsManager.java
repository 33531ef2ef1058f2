package com.talvato.android.quinoa.lib.placedetermination.visitevent;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.talvato.android.quinoa.lib.GlobalGson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the visits given for personalized place identification, as one JSON array in the shared
 * preferences. Past MAX_VISIT_EVENTS the oldest is dropped.
 */
public class VisitEventsManager {

    static final String VISIT_EVENTS_STORE = "VisitEvents";
    static final String VISIT_EVENTS_KEY = "visit_events";
    static final int MAX_VISIT_EVENTS = 100;

    private static final Type VISIT_EVENTS_TYPE = new TypeToken<ArrayList<VisitEvent>>() { }.getType();
    private static final Object LOCK = new Object();

    private final SharedPreferences mReader;

    public VisitEventsManager(Context context) {
        mReader = context.getSharedPreferences(VISIT_EVENTS_STORE, Context.MODE_PRIVATE);
    }

    public List<VisitEvent> getVisitEvents() {
        String json = mReader.getString(VISIT_EVENTS_KEY, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        List<VisitEvent> visitEvents = GlobalGson.INSTANCE.fromJson(json, VISIT_EVENTS_TYPE);
        return visitEvents != null ? visitEvents : new ArrayList<VisitEvent>();
    }

    public boolean addVisitEvent(VisitEvent visitEvent) {
        synchronized (LOCK) {
            List<VisitEvent> visitEvents = getVisitEvents();
            visitEvents.add(visitEvent);
            while (visitEvents.size() > MAX_VISIT_EVENTS) {
                visitEvents.remove(0);
            }
            return mReader.edit().putString(VISIT_EVENTS_KEY, GlobalGson.INSTANCE.toJson(visitEvents, VISIT_EVENTS_TYPE)).commit();
        }
    }
}
