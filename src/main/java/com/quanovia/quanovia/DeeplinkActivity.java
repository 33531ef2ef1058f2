/*
 * Handles VIEW intents that use the welrevik scheme. It takes the value after the first '=' in the
 * URI query, stores it as deeplink_environment in the Welrevik_Environment preference file, and
 * restarts the app. Any other intent stores nothing. The activity always finishes without showing
 * a screen.
 */
package com.quanovia.quanovia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.preference.PowerPreference;
import com.quanovia.quanovia.logging.WelrevikLog;
import com.quanovia.quanovia.utils.AppUtils;

public class DeeplinkActivity extends Activity {
	public static final String ADDITIONAL_API_HEADERS_PREFERENCE = "additional_api_headers_preference";
	static private final WelrevikLog log = WelrevikLog.getLogger("DeeplinkActivity");
	private static final String SCHEME = "welrevik";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();

		String action = i.getAction();

		if (Intent.ACTION_VIEW.equals(action)) {
			// from the app URI scheme
			if (SCHEME.equals(i.getScheme())) {
				final Uri uri = i.getData();
				log.debug(uri.toString());
				String query = uri.getQuery();
				// The whole query is split on '=' and the key is ignored. Example: "env=staging"
				// gives "staging", while "a=x&b=y" splits into a, x&b and y, so the link is "x&b".
				// A missing query yields no parts, and nothing is stored.
				String[] parts = query == null ? new String[0] : query.split("=");
				if (parts.length > 1) {
					String link = parts[1];
					PowerPreference.getFileByName("Welrevik_Environment").putString("deeplink_environment",link);
					AppUtils.restartApp();
				}
			}
		}
		// Reached on every path, so the activity never stays open.
		finish();
	}
}
