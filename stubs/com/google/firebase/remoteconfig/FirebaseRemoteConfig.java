/*
 * Stand-in for Firebase Remote Config (not served by any registry). There is no config server
 * here, so the values are the app's defaults XML (read in the current locale, so a language's
 * resources may carry its own texts); a fetch succeeds and activates them. What the project's
 * console publishes (publish, called by a test as the console would be used) is active at once and
 * kept over the defaults by every later fetch, until unpublishAll.
 */
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> values = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, String> published = Collections.synchronizedMap(new LinkedHashMap<>());
    private int defaultsResId;
    private FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** The console publishes a value: it is active at once and stays over the defaults. */
    public static void publish(String key, String value) {
        INSTANCE.published.put(key, value);
        INSTANCE.values.put(key, value);
    }

    /** The console drops every published value; the defaults are active again. */
    public static void unpublishAll() throws Exception {
        INSTANCE.published.clear();
        if (INSTANCE.defaultsResId != 0) INSTANCE.loadDefaults();
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        defaultsResId = resourceId;
        try {
            loadDefaults();
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Reads the defaults again, in the locale the app has now, and activates them. */
    public Task<Boolean> fetchAndActivate() {
        try {
            if (defaultsResId != 0) loadDefaults();
            return Tasks.forResult(true);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private void loadDefaults() throws Exception {
        Map<String, String> read = new LinkedHashMap<>();
        XmlResourceParser parser = application().getResources().getXml(defaultsResId);
        String key = null;
        String tag = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
            } else if (event == XmlPullParser.TEXT) {
                if ("key".equals(tag)) key = parser.getText();
                else if ("value".equals(tag) && key != null) read.put(key, parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                if ("entry".equals(parser.getName())) {
                    if (key != null && !read.containsKey(key)) read.put(key, "");
                    key = null;
                }
                tag = null;
            }
        }
        parser.close();
        synchronized (values) {
            values.clear();
            values.putAll(read);
            values.putAll(published);
        }
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        String value = getString(key).trim().toLowerCase();
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("on");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new HashSet<>();
        synchronized (values) {
            for (String key : values.keySet()) {
                if (key.startsWith(prefix)) keys.add(key);
            }
        }
        return keys;
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new LinkedHashMap<>();
        synchronized (values) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                String value = entry.getValue();
                all.put(entry.getKey(), () -> value);
            }
        }
        return all;
    }

    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Remote config needs a running application", e);
        }
    }
}
