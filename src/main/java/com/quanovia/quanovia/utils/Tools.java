package com.quanovia.quanovia.utils;

import java.util.Locale;

/**
 * This class is created to contain different simple tool-type methods.
 */
public class Tools {
    private Tools() {

    }

    public static String getLanguageNameByLanguageISOCode(String languageCode) {
        // The language code becomes a locale with no country, and its name is shown in the
        // device's default locale.
        Locale locale = new Locale(languageCode, "");
        return locale.getDisplayLanguage();
    }
}
