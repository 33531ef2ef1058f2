/*
 * Builds the account settings screen from an XML preference resource and labels its profile rows
 * with strings looked up in FirebaseCfg by key. It then observes the profile LiveData of a view
 * model shared with the host activity and fills or hides each row from the loaded profile.
 * onCreatePreferences runs during onCreate, before onViewCreated, so the row fields are already
 * set when the observer and showSuitableInAppPurchasePreferences use them. The shared-preference
 * listener is registered only between onStart and onStop. Subclasses can override
 * showSuitableInAppPurchasePreferences to change the purchase row.
 */
package com.quanovia.quanovia.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.data.model.LegacyResult;
import com.quanovia.quanovia.domain.entities.Profile;
import com.quanovia.quanovia.utils.FirebaseCfg;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private Preference mFirstName;
	private Preference mLastName;
	private Preference mEmail;
	private Preference mBirthDate;
	protected Preference mInAppPurchase;

	private      SharedPreferences mSharedPrefs;
	private      SettingsScreenViewModel viewModel;

	/**
	 * Static, so the language code survives across fragment instances for the whole process rather
	 * than being reread by each new screen.
	 */
	private static String sCurrentUiLangCode = null;
	private PreferenceCategory appSettingsPrefCategory;

	@Override
	public void onCreate(Bundle savedInstanceSate)
	{
		super.onCreate(savedInstanceSate);

		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
		// Only an instance that finds the cache still null reads the preference, so after the
		// first successful read later changes to the stored language are not picked up here.
		if(sCurrentUiLangCode == null)
			sCurrentUiLangCode = mSharedPrefs.getString(getString(R.string.pref_key_language), null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Scoped to the activity, so this fragment gets the same SettingsScreenViewModel instance
		// as anything else in that activity.
		viewModel = new ViewModelProvider(requireActivity()).get(SettingsScreenViewModel.class);
		// Tied to the view lifecycle, so observation stops when the view is destroyed; results
		// that are not Success are ignored and the rows keep their current state.
		viewModel.getUserProfileLiveData().observe(getViewLifecycleOwner(), result -> {
			if (result instanceof LegacyResult.Success)
				showProfileResults((Profile)((LegacyResult.Success<?>)result).getData());
		});
		showSuitableInAppPurchasePreferences();
	}


	@Override
	public void onCreatePreferences(Bundle bundle, String rootKey)
	{
		addPreferencesFromResource(R.xml.preference_fragment_settings);

		mFirstName = findPreference(getString(R.string.pref_key_first_name));
		mLastName = findPreference(getString(R.string.pref_key_last_name));
		mEmail = findPreference(getString(R.string.pref_key_email));
		mBirthDate = findPreference(getString(R.string.pref_key_birth_date));
		mInAppPurchase = findPreference(getString(R.string.pref_key_in_app_purchase));

		Preference categoryPreference = findPreference(getString(R.string.pref_key_category_profile));
		// Each row's summary holds its label text from FirebaseCfg, while showProfileResults later
		// puts the profile value in the title.
		categoryPreference.setTitle(FirebaseCfg.getString("asset_account_profile_text"));

		mFirstName.setSummary(FirebaseCfg.getString("asset_account_first_name_text"));
		mLastName.setSummary(FirebaseCfg.getString("asset_account_last_name_text"));
		mEmail.setSummary(FirebaseCfg.getString("asset_account_email_text"));
		mBirthDate.setSummary(FirebaseCfg.getString("asset_account_date_of_birth_text"));
	}

	/**
	 * The subscription entry of the account screen. Only the expat account screen sells one
	 * (Premium X); here it stays hidden.
	 */
	protected void showSuitableInAppPurchasePreferences()
	{
		mInAppPurchase.setVisible(false);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Paired with the unregister in onStop so the listener is active only while the fragment
		// is started; the handler itself does nothing.
		mSharedPrefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		mSharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
	}

	/**
	 * For each of the four rows, a non-empty value becomes the row title and the row is shown; an
	 * empty or null value hides the row. A null profile hides appSettingsPrefCategory if it is set
	 * and leaves the rows as they are.
	 */
	private void showProfileResults(Profile userProfile)
	{
		if(userProfile == null)
		{
			if (appSettingsPrefCategory != null)
				appSettingsPrefCategory.setVisible(false);
			return;
		}

		if(stringIsNullOrEmpty(userProfile.getFirstName()))
			mFirstName.setVisible(false);
		else
		{
			mFirstName.setTitle(userProfile.getFirstName());
			mFirstName.setVisible(true);
		}

		if(stringIsNullOrEmpty(userProfile.getLastName()))
			mLastName.setVisible(false);
		else
		{
			mLastName.setTitle(userProfile.getLastName());
			mLastName.setVisible(true);
		}

		if(stringIsNullOrEmpty(userProfile.getEmail()))
			mEmail.setVisible(false);
		else
		{
			mEmail.setTitle(userProfile.getEmail());
			mEmail.setVisible(true);
		}

		// A null birth date converts to "" and hides the row; the conversion runs again to produce
		// the title.
		if(stringIsNullOrEmpty(convertIso8601ToUiDate(userProfile.getBirthDate())))
			mBirthDate.setVisible(false);
		else
		{
			mBirthDate.setTitle(convertIso8601ToUiDate(userProfile.getBirthDate()));
			mBirthDate.setVisible(true);
		}
	}

	/**
	 * Whitespace is not treated as empty: " " returns false.
	 */
	private boolean stringIsNullOrEmpty(String inputStr)
	{
		if(inputStr == null)
			return true;

		if (inputStr.isEmpty())
			return true;

		return false;
	}

	/**
	 * Keeps the first ten characters, which is the date part of an ISO 8601 timestamp; for example
	 * "2001-12-30T00:00:00Z" gives "2001-12-30", and "2001-12" is returned as it is. The format
	 * itself is not checked.
	 */
	private String convertIso8601ToUiDate(String birthDateString)
	{
		if(birthDateString == null)
			return "";

		if(birthDateString.length() < 10)
			return birthDateString;

		return birthDateString.substring(0, 10);  //From : 1997-04-09T07:34:23Z to 1997-04-09.  --  "yyyy-MM-dd";
	}

}
