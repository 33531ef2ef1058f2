/*
 * Resolves the UI language from default shared preferences. On first use it picks English or
 * Spanish from the system locale and saves that choice, so later calls return it unchanged.
 */
package com.quanovia.quanovia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.Locale;

public class LangSettingsUtils {

    private final static String PREF_KEY_LANGUAGE = "pref_key_language";
    private final static String DEFAULT_LANG_VALUE = "DEFAULT_LANG_VALUE";

    public static String getAppUiLang(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return getLang(prefs, PREF_KEY_LANGUAGE);
    }

    /**
     * Called only for its side effect: reading the language stores a default when none is saved
     * yet.
     */
    public static void setupDefaultLanguages(Context context) {
        getAppUiLang(context);
    }

    private static String getLang(SharedPreferences prefs, String prefName) {
        String currLang = prefs.getString(prefName, DEFAULT_LANG_VALUE);
        if (currLang.equals(DEFAULT_LANG_VALUE)) {
            // seemingly no preference - pick according to system language
            String systemLang = Locale.getDefault().toString();
            currLang = "en";
            // Locale.toString() gives forms like "es_MX" or "fr_FR"; the first yields "es", the
            // second stays "en".
            if (!systemLang.contains("en") && systemLang.contains("es")) {
                currLang = "es";
            }
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString(prefName, currLang);
            ed.apply();
        }
        return currLang;
    }
}
