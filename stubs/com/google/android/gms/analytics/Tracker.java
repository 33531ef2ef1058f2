/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics, not served by any registry):
 * each hit sent is recorded with the screen name set at that time.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<>());
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hits.add(hit);
    }

    /** The hits sent so far, oldest first. */
    public List<Map<String, String>> getSentHits() {
        return new ArrayList<>(hits);
    }
}
