/*
 * Checks whether a whole string matches Android's Patterns.WEB_URL and returns that result.
 */
package com.quanovia.quanovia.utils;

import android.util.Patterns;

public class ValidationUtils {
    public static boolean isUrlValid(String inputUrl) {
        if (Patterns.WEB_URL.matcher(inputUrl).matches()) {
            return true;
        } else {
            return false;
        }
    }
}
