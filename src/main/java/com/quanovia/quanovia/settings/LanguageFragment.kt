/*
 * Lets the user pick the UI language from a list preference and refetches Firebase Remote Config
 * before accepting a changed stored choice. onCreate caches the language code currently in
 * SharedPreferences, and onCreatePreferences fills the labels from FirebaseCfg and normalizes the
 * list value. The change listener is registered only between onStart and onStop. It compares the
 * new code with the cached one and starts the fetch. A successful fetch updates the cache and
 * finishes the host activity with a result, while a failed one writes the cached code back
 * everywhere and shows a dialog.
 */
package com.quanovia.quanovia.settings

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.quanovia.quanovia.R
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.utils.EventUtils
import com.quanovia.quanovia.utils.FirebaseCfg

class LanguageFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    private var mSharedPrefs: SharedPreferences? = null
    /**
     * Language code the UI is taken to be in: read once in onCreate, replaced only after a
     * successful fetch, and used as the rollback value on failure.
     */
    private var sCurrentUiLangCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext())

        // The null check keeps an already-set code if onCreate runs again on this instance; when
        // the key is absent, the default language code resource is used.
        if (sCurrentUiLangCode == null) {
            sCurrentUiLangCode = mSharedPrefs?.getString(
                getString(R.string.pref_key_language),
                getString(R.string.default_language_code)
            )
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.language_preference)

        val languagePref = findPreference<ListPreference>(getString(R.string.pref_key_language))
        languagePref?.apply {
            // Only the visible labels are replaced here, so the entry values defined for this
            // preference must stay in the same order, English then Spanish.
            entries = arrayOf(
                FirebaseCfg.getString("asset_language_select_english"),
                FirebaseCfg.getString("asset_language_select_spanish")
            )
            title = FirebaseCfg.getString("asset_account_language_text")

            // Maps the stored value to one of two codes. An empty or missing value, or one
            // containing "en" such as "en-US", becomes the default code, and one containing "es"
            // becomes the Spanish code. Anything else is left as it is. The "en" test runs first,
            // so a value containing both substrings maps to the default.
            when {
                value.isNullOrEmpty() -> value = getString(R.string.default_language_code)
                value.contains("en") -> value = getString(R.string.default_language_code)
                value.contains("es") -> value = getString(R.string.spanish_language_code)
            }
        }

        findPreference<Preference>(getString(R.string.pref_key_category_app_settings))
            ?.title = FirebaseCfg.getString("asset_account_app_settings_text")

        findPreference<Preference>(getString(R.string.pref_key_category_profile))
            ?.title = FirebaseCfg.getString("asset_account_profile_text")
    }

    override fun onStart() {
        super.onStart()
        mSharedPrefs?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onStop() {
        super.onStop()
        mSharedPrefs?.unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * Called for every preference key, but only the language key goes on past the first check.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        val languagePrefKey = getString(R.string.pref_key_language)

        if (key != languagePrefKey) return

        val newLangCode = sharedPreferences.getString(
            key,
            getString(R.string.default_language_code)
        )

        // Returning when the code matches the cached one also stops the write-back from
        // handleLanguageChangeFailure from starting another fetch, because that write-back stores
        // the cached code.
        if (sCurrentUiLangCode == newLangCode) return

        // The analytics property is set before the fetch result is known, and the failure path
        // sets it back to the cached code.
        EventUtils.setUserProperty("language", newLangCode)

        // A zero minimum fetch interval keeps fetchAndActivate from skipping the network request
        // because of a recent earlier fetch.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(0)
            .build()

        FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(configSettings)

        FirebaseRemoteConfig.getInstance().fetchAndActivate()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    onLanguageChangeSuccess(newLangCode)
                } else {
                    handleLanguageChangeFailure()
                }
            }
    }

    /**
     * Runs only while the fragment is attached to an activity; otherwise the cached code stays
     * unchanged. The activity ends with RESULT_OK and a "language_changed" extra set to true, so
     * its caller can react.
     */
    private fun onLanguageChangeSuccess(languageCodeToApply: String?) {
        activity?.let { activity ->
            val oldLanguage = sCurrentUiLangCode
            Log.i("welrevik-runtime-language       ", "Successfully changed language: $oldLanguage -> $languageCodeToApply")

            sCurrentUiLangCode = languageCodeToApply

            val resultIntent = Intent()
            resultIntent.putExtra("language_changed", true)
            activity.setResult(Activity.RESULT_OK, resultIntent)
            activity.finish()
        }
    }

    /**
     * Restores the cached code in analytics, in the list preference and in SharedPreferences, then
     * shows a dialog; the preference and dialog steps are skipped when the fragment has no
     * context.
     */
    private fun handleLanguageChangeFailure() {
        Log.e("welrevik-runtime-language       ", "Failed to apply language change.")

        EventUtils.setUserProperty(
            "language",
            sCurrentUiLangCode
        )

        context?.let { ctx ->
            val languagePrefKey = ctx.getString(R.string.pref_key_language)

            findPreference<ListPreference>(languagePrefKey)?.value = sCurrentUiLangCode

            mSharedPrefs?.edit()?.apply {
                putString(languagePrefKey, sCurrentUiLangCode)
                apply()
            }

            AlertDialog.Builder(ctx)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(FirebaseCfg.getString("asset_account_language_text"))
                .setMessage(FirebaseCfg.getString("asset_failed_apply_language_text"))
                .setPositiveButton(R.string.dialog_button_ok) { _, _ -> }
                .show()
        }
    }
}
