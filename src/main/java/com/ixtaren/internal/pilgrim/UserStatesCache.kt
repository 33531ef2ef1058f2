package com.ixtaren.internal.pilgrim

import android.content.Context
import com.ixtaren.internal.util.CachedFileUtil
import com.ixtaren.pilgrim.UserState
import com.google.gson.reflect.TypeToken

/**
 * The user states (city, travelling, ...) the server sent last, kept in a file.
 */
internal object UserStatesCache {
    private const val FILE = "user_states.json"
    private const val VERSION = 1
    private val TYPE = object : TypeToken<List<UserState>>() {}

    @JvmStatic
    fun getLastKnownUserStates(context: Context): List<UserState>? =
        CachedFileUtil.load(context, FILE, VERSION, TYPE, true)

    /** Also stamps the preferences' last user-state update. */
    @JvmStatic
    fun saveUserStates(context: Context, userStates: List<UserState>, sdkPreferences: SdkPreferences) {
        CachedFileUtil.save(context, FILE, VERSION, userStates, TYPE)
        sdkPreferences.sharedPrefs.edit().putLong(LAST_UPDATE, System.currentTimeMillis()).apply()
    }

    private const val LAST_UPDATE = "user_states_updated"
}
