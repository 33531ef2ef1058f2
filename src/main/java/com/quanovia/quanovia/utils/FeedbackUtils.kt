package com.quanovia.quanovia.utils

import android.os.Build
import java.util.Locale

object FeedbackUtils {

    fun makeFeedbackString(inputText: String) : String {
        val androidRelease = Build.VERSION.RELEASE
        val androidAPI = Build.VERSION.SDK_INT
        // Upper-cases only the first character, for example "samsung" becomes "Samsung".
        val brand = Build.BRAND.replaceFirstChar { it.titlecase(Locale.US) }
        val model = Build.MODEL
        // The version string is fixed here and is not read from the package.
        val appVersionName = "1.45.0"
        // Example: "Welrevik 1.45.0  |  Android 13 (API 33)  |  Google Pixel 7" followed by a
        // newline and the user's text.
        return String.format("Welrevik %s  |  Android %s (API %s)  |  %s %s\n%s", appVersionName, androidRelease, androidAPI, brand, model, inputText)
    }
}
