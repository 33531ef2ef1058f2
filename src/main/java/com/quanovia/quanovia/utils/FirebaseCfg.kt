/*
 * Wraps Firebase Remote Config behind typed getters and runs its start-up fetch. initRemoteConfig
 * posts Loading to firstRunInitializationResultLiveData, applies settings and the XML defaults,
 * then takes one of two fetch paths depending on a stored first-run flag. On later runs Success is
 * posted at once and a background fetch refreshes values through FetchRemoteConfigResponse. On the
 * first run, FirstTimeFetchRemoteConfigResponse posts Success only after a fetch succeeds and then
 * sets the flag. Both listeners start another fetch on failure, so a path keeps fetching until one
 * succeeds.
 */
package com.quanovia.quanovia.utils

import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quanovia.quanovia.App
import com.quanovia.quanovia.R
import com.quanovia.quanovia.data.model.LegacyResult
import com.quanovia.quanovia.data.prefs.Prefs
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.logging.WelrevikNonFatalException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FirebaseCfg {
    /**
     * Preference key set only by FirstTimeFetchRemoteConfigResponse.onSuccess and read by
     * isFirebaseConfigInitializedOnFirstRun.
     */
    private const val PREF_FIREBASE_CONFIG_INITIALIZED_ON_FIRST_RUN = "firebase_config_initialized_on_first_run"
    private val gson = Gson()

    @JvmField
    val firstRunInitializationResultLiveData = MutableLiveData<LegacyResult<Boolean>>()
    /**
     * Single shared listener instances, registered again on every retry.
     */
    private val fetchRemoteConfigResponse = FetchRemoteConfigResponse()
    private val firstTimeFetchRemoteConfigResponse = FirstTimeFetchRemoteConfigResponse()

    @JvmStatic
    fun getAllFeaturePassFlags(): Map<String, Boolean> {
        // Strips the prefix from each matching key, so a key "feature_pass_chat" becomes the map
        // entry "chat" mapped to its boolean value.
        val prefix = "feature_pass_"
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val allKeys = firebaseRemoteConfig.all.keys
        return allKeys.filter { it.startsWith(prefix) }.associate {
            it.removePrefix(prefix) to firebaseRemoteConfig.getBoolean(it)
        }
    }

    @JvmStatic
    fun getString(key: String): String {
        // The literal "%n%" is expanded to a line break, so "a%n%b" comes back as two lines.
        return FirebaseRemoteConfig.getInstance().getString(key).replace("%n%", "\n")
    }

    @JvmStatic
    fun getLong(key: String): Long {
        return FirebaseRemoteConfig.getInstance().getLong(key)
    }

    @JvmStatic
    fun getInt(key: String): Int {
        // Long.toInt keeps only the low 32 bits, so 4294967297 becomes 1.
        return FirebaseRemoteConfig.getInstance().getLong(key).toInt()
    }

    @JvmStatic
    fun getBoolean(key: String): Boolean {
        return FirebaseRemoteConfig.getInstance().getBoolean(key)
    }

    @JvmStatic
    fun getDouble(key: String): Double {
        return FirebaseRemoteConfig.getInstance().getDouble(key)
    }

    @JvmStatic
    fun getKeysByPrefix(prefix: String): Set<String> {
        return FirebaseRemoteConfig.getInstance().getKeysByPrefix(prefix)
    }

    @JvmStatic
    fun getStringsArrayListFromRemoteCfg(key: String?): List<String> {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // A null key throws here through the non-null assertion.
        val listOfStringsJSON = firebaseRemoteConfig.getString(key!!)
        val listType = object : TypeToken<ArrayList<String>>() {}.type

        // Gson returns null for an empty string, which is logged and replaced by an empty list;
        // malformed JSON is not caught and throws.
        return gson.fromJson<List<String>>(listOfStringsJSON, listType) ?: run {
            Log.record(WelrevikNonFatalException("remote config with key %s returns %s".format(key, listOfStringsJSON)))
            arrayListOf()
        }
    }

    @JvmStatic
    fun initRemoteConfig() {
        Log.i("welrevik-dependency-firebase    ", "Initializing Firebase Remote Config")

        EventUtils.setUserProperty(
            "language",
            LangSettingsUtils.getAppUiLang(App.getInstance().applicationContext)
        )

        // Posted before any fetch so observers see Loading while the settings, defaults and fetch
        // are set up.
        firstRunInitializationResultLiveData.postValue(LegacyResult.Loading)
        val fbConfigSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(0)
            .build()
        FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(fbConfigSettings)

        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults)

        if (isFirebaseConfigInitializedOnFirstRun()) {
            // Values from an earlier run are already activated, so startup is not blocked and the
            // fetch below only refreshes them.
            firstRunInitializationResultLiveData.postValue(LegacyResult.Success(true))
            fetchAndActivate()
        } else {
            firstTimeFetchAndActivate()
        }
    }

    private fun fetchAndActivate() {
        // fetchAndActivate returns a Task immediately; the IO context covers only starting it, and
        // the listeners run when the Task completes.
        App.getInstance().coroutineScope.launch {
            withContext(Dispatchers.IO) {
                FirebaseRemoteConfig.getInstance().fetchAndActivate()
                    .addOnSuccessListener(fetchRemoteConfigResponse)
                    .addOnFailureListener(fetchRemoteConfigResponse)
            }
        }
    }

    private fun firstTimeFetchAndActivate() {
        App.getInstance().coroutineScope.launch {
            withContext(Dispatchers.IO) {
                FirebaseRemoteConfig.getInstance().fetchAndActivate()
                    .addOnSuccessListener(firstTimeFetchRemoteConfigResponse)
                    .addOnFailureListener(firstTimeFetchRemoteConfigResponse)
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun isFirebaseConfigInitializedOnFirstRun(): Boolean {
        return Prefs.getInstance().getBoolean(PREF_FIREBASE_CONFIG_INITIALIZED_ON_FIRST_RUN, false)
    }

    private class FetchRemoteConfigResponse :
        OnSuccessListener<Boolean>,
        OnFailureListener {

        override fun onFailure(e: Exception) {
            Log.i(
                "welrevik-dependency-firebase    ",
                "Firebase Remote Config data could not be fetched, retrying: ${e.localizedMessage}"
            )
            fetchAndActivate()
        }

        override fun onSuccess(result: Boolean) {
            Log.i(
                "welrevik-dependency-firebase    ",
                "Firebase Remote Config data successfully fetched"
            )
        }
    }

    private class FirstTimeFetchRemoteConfigResponse :
        OnSuccessListener<Boolean>,
        OnFailureListener {

        override fun onSuccess(result: Boolean) {
            // The Success check keeps an existing Success value from being replaced. The posted
            // result is the boolean from fetchAndActivate, so Success(false) can appear when
            // nothing new was activated.
            if (firstRunInitializationResultLiveData.value !is LegacyResult.Success) {
                firstRunInitializationResultLiveData.postValue(LegacyResult.Success(result))
            }
            // Written only after a successful fetch, so a failed first run repeats the first-run
            // path on the next launch.
            Prefs.getInstance().putBoolean(PREF_FIREBASE_CONFIG_INITIALIZED_ON_FIRST_RUN, true)
            Log.i("welrevik-dependency-firebase    ", "    Firebase Remote Config data successfully fetched")
        }

        override fun onFailure(e: Exception) {
            Log.i(
                "welrevik-dependency-firebase    ",
                "    Firebase Remote Config data could not be fetched, retrying: ${e.localizedMessage}"
            )
            // Retries by calling firstTimeFetchAndActivate again with no delay or limit, leaving
            // the LiveData at Loading until a fetch succeeds.
            firstTimeFetchAndActivate()
        }
    }
}
