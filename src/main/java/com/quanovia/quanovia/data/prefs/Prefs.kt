/*
 * Keeps app settings in one named PowerPreference file and exposes each as a property through a
 * shared delegate. Every read or write calls getInstance(), which opens the file once and reuses
 * it, then goes straight to the stored key with no cached copy; writes also log the key.
 */
package com.quanovia.quanovia.data.prefs

import com.preference.PowerPreference
import com.preference.Preference
import com.quanovia.quanovia.logging.Log
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object Prefs {

    /**
     * These strings are the stored key names, so changing one leaves values saved under the old
     * name unread.
     */
    object Keys {
        const val TOKEN = "token"
        const val TUTORIAL_SHOWN = "tutorial_shown"
        const val FIRST_RUN = "first_open"
        const val TRY_NOW_MODE = "try_now_mode"
        const val SHOW_SYNC_INSTRUCTIONS_BALLOON = "has_shown_sync_instructions_balloon"
        const val REFERRER_USER_ID = "referrer_user_id"
    }

    @JvmStatic
    var isFirstRun by PowerPreferenceDelegate(Keys.FIRST_RUN, true, Boolean::class.java)
    @JvmStatic
    var isTryNowMode by PowerPreferenceDelegate(Keys.TRY_NOW_MODE, false, Boolean::class.java)
    @JvmStatic
    var isTutorialWasShown by PowerPreferenceDelegate(Keys.TUTORIAL_SHOWN, false, Boolean::class.java)
    @JvmStatic
    var token by PowerPreferenceDelegate(Keys.TOKEN, "", String::class.java)
    @JvmStatic
    var showSyncInstructionsBalloon by PowerPreferenceDelegate(Keys.SHOW_SYNC_INSTRUCTIONS_BALLOON, true, Boolean::class.java)

    @JvmStatic
    fun clear() {
        // Wipes every stored key, so each delegated property reads back its default afterwards.
        getInstance().clear()
        Log.i("welrevik-store                  ", "Cleared preferences")
    }

    private var singleton: Preference? = null

    @JvmStatic
    fun getInstance(): Preference {
        // Double-checked lock: the first test skips locking once the file is open, and the second
        // stops two racing threads from both opening it.
        if (singleton != null) return singleton!!
        synchronized(this) {
            if (singleton != null) return singleton!!
            singleton = PowerPreference.getFileByName("Welrevik")
            return singleton!!
        }
    }

    class PowerPreferenceDelegate<T>(private val key: String, private val defaultValue: T, private val clazz: Class<T>) : ReadWriteProperty<Any?, T> {
        // Reads and writes go straight to the preference file
        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            // A null result, as for a key never saved, gives the default, so isFirstRun reads true
            // until false is stored.
            return getInstance().getObject(key, clazz) ?: defaultValue
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            getInstance().putObject(key, value)

            if (key == Keys.TOKEN) {
                // The token is a credential, so its value stays out of the log
                Log.d("welrevik-store                  ", "Saved preference: $key=[...]")
            } else {
                Log.d("welrevik-store                  ", "Saved preference: $key=$value")
            }
        }
    }
}
