/*
 * Stand-in for the PowerPreference library (not served by any registry): named preference files
 * kept in the app's SharedPreferences.
 */
package com.preference;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PowerPreference {
    private static final String DEFAULT_FILE = "power_preference_default";
    private static final Map<String, Preference> FILES = new HashMap<>();

    public static Preference getDefaultFile() {
        return getFileByName(DEFAULT_FILE);
    }

    public static synchronized Preference getFileByName(String name) {
        Preference preference = FILES.get(name);
        if (preference == null) {
            preference = new Preference(() -> application().getSharedPreferences(name, Context.MODE_PRIVATE));
            FILES.put(name, preference);
        }
        return preference;
    }

    /** The library's debug screen lists the stored values; this stand-in has none to show. */
    public static void showDebugScreen(boolean enabled) {
    }

    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("PowerPreference needs a running application", e);
        }
    }
}
