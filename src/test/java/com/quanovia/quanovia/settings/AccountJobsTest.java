package com.quanovia.quanovia.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.SignedInTest;
import com.quanovia.quanovia.scan.ScanActivity;
import com.quanovia.quanovia.utils.FirebaseCfg;
import com.quanovia.quanovia.utils.LangSettingsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My account and the language, opened from the drawer (on a phone tall enough for every row under the bar). */
@Config(qualifiers = "+h640dp")
public class AccountJobsTest extends SignedInTest {

    /** A17: my account, under its title, shows the name, email and birth date of GET /profile. */
    @Test
    public void myAccount() throws Exception {
        String id = signIn("joe@example.com");
        JsonObject user = server.store().byId("users", id);
        user.addProperty("first_name", "Joe");
        user.addProperty("last_name", "Doe");
        user.addProperty("birth_date", "1990-05-17T00:00:00Z");
        server.store().update("users", user);
        com.quanovia.quanovia.data.UserRepository.INSTANCE.clear();

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        openDrawer(scan);
        tapDrawer(scan, R.id.et_profile);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, nextStarted(SettingsActivity.class)).setup().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.settings_fragment_placeholder) != null);
        settle(500);
        assertEquals(FirebaseCfg.getString("asset_menu_my_account_text"), activity.getSupportActionBar().getTitle().toString());

        List<String> texts = visibleTexts(activity.findViewById(R.id.settings_fragment_placeholder));
        assertEquals(List.of(FirebaseCfg.getString("asset_account_profile_text"),
                "Joe", FirebaseCfg.getString("asset_account_first_name_text"),
                "Doe", FirebaseCfg.getString("asset_account_last_name_text"),
                "joe@example.com", FirebaseCfg.getString("asset_account_email_text"),
                "1990-05-17", FirebaseCfg.getString("asset_account_date_of_birth_text")), texts);
        assertFalse(activity.findViewById(R.id.progressBar).isShown());
    }

    /** A17: a profile the server refuses ends the spinner, with no settings shown and no asking again. */
    @Test
    public void aRefusedProfileEndsTheSpinner() throws Exception {
        signIn("lee@example.com");
        com.quanovia.quanovia.utils.TokenUtils.INSTANCE.setAuthToken("no-such-token");
        com.quanovia.quanovia.data.UserRepository.INSTANCE.clear();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View spinner = activity.findViewById(R.id.progressBar);
        waitFor(() -> !spinner.isShown());
        settle(1000);
        assertFalse(spinner.isShown());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.settings_fragment_placeholder));
    }

    /** A18: choosing Spanish stores it, fetches the remote config again and has the drawer's screen recreated. */
    @Test
    public void changeLanguage() throws Exception {
        signIn("kim@example.com");
        ActivityController<ScanActivity> scanController = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity scan = scanController.get();
        openDrawer(scan);
        tapDrawer(scan, R.id.et_language);
        Intent request = nextStarted(LanguageActivity.class);
        ActivityController<LanguageActivity> controller = Robolectric.buildActivity(LanguageActivity.class, request).setup();
        LanguageActivity activity = controller.get();
        settle(500);
        String title = FirebaseCfg.getString("asset_account_language_text");
        assertEquals(title, activity.getSupportActionBar().getTitle().toString());
        // A value published on the console before the change; the fetch after it takes the console's values anew.
        publishConfig("asset_account_language_text", "Idioma");

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        RecyclerView list = fragment.getView().findViewById(androidx.preference.R.id.recycler_view);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(title)) row = list.getChildAt(i);
        }
        row.performClick();
        settle(500);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) fragment.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
        assertEquals(List.of(FirebaseCfg.getString("asset_language_select_english"), FirebaseCfg.getString("asset_language_select_spanish")),
                List.of(dialog.getListView().getAdapter().getItem(0).toString(), dialog.getListView().getAdapter().getItem(1).toString()));
        shadowOf(dialog.getListView()).performItemClick(1);
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals("es", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("pref_key_language", null));
        assertEquals("es", LangSettingsUtils.getAppUiLang(RuntimeEnvironment.getApplication()));
        assertEquals(title, FirebaseCfg.getString("asset_account_language_text"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("language_changed", false));

        shadowOf(scan).receiveResult(request, Activity.RESULT_OK, result);
        settle(500);
        assertTrue(scan.isDestroyed());
        assertNotSame(scan, scanController.get());
    }
}
