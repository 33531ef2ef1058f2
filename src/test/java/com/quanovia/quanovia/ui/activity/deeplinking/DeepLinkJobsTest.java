package com.quanovia.quanovia.ui.activity.deeplinking;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Process;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.preference.PowerPreference;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.SignedInTest;
import com.quanovia.quanovia.authentication.AuthenticationActivity;
import com.quanovia.quanovia.data.prefs.Prefs;
import com.quanovia.quanovia.referral.ReferralActivity;
import com.quanovia.quanovia.scan.ScanActivity;
import com.quanovia.quanovia.settings.SettingsActivity;
import com.quanovia.quanovia.ui.activity.configuration.ConfigurationActivity;
import com.quanovia.quanovia.utils.FirebaseCfg;
import com.quanovia.quanovia.utils.Welrevik;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** What opens the app from outside: deep links, launcher shortcuts, the environment link; and the configuration screen. */
public class DeepLinkJobsTest extends SignedInTest {

    /** Delivers a link as Android does: to the activity whose intent filter takes it. */
    private static Activity openLink(String link) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
        assertEquals(link, 1, handlers.size());
        view.setClassName(RuntimeEnvironment.getApplication(), handlers.get(0).activityInfo.name);
        return Robolectric.buildActivity(Class.forName(handlers.get(0).activityInfo.name).asSubclass(Activity.class), view).setup().get();
    }

    /** The launcher's shortcuts as res/xml/shortcuts.xml declares them: action -> target class. */
    private static List<Intent> shortcuts() throws Exception {
        List<Intent> intents = new ArrayList<>();
        XmlResourceParser xml = RuntimeEnvironment.getApplication().getResources().getXml(R.xml.shortcuts);
        for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
            if (event == XmlPullParser.START_TAG && "intent".equals(xml.getName())) {
                String ns = "http://schemas.android.com/apk/res/android";
                intents.add(new Intent(xml.getAttributeValue(ns, "action")).setClassName(
                        xml.getAttributeValue(ns, "targetPackage"), xml.getAttributeValue(ns, "targetClass")));
            }
        }
        return intents;
    }

    /** A26: welrevik://referral and welrevik://registration open their screens through the trampoline. */
    @Test
    public void deepLinks() throws Exception {
        signIn("lea@example.com");
        Activity referral = openLink("welrevik://referral");
        assertTrue(referral instanceof DeepLinkingActivity);
        assertTrue(referral.isFinishing());
        assertTrue(nextStarted(ReferralActivity.class) != null);

        openLink("welrevik://registration");
        Intent registration = nextStarted(AuthenticationActivity.class);
        assertTrue(registration.getBooleanExtra(AuthenticationActivity.EXTRA_IS_SHOULD_OPEN_REGISTER, false));
    }

    /** A26: the launcher shortcuts start the scan screen, which opens quick-tune or my account. */
    @Test
    public void launcherShortcuts() throws Exception {
        signIn("max@example.com");
        List<Intent> shortcuts = shortcuts();
        assertEquals(List.of("com.quanovia.quanovia.QUICKTUNE", "com.quanovia.quanovia.SCAN_ACTION_SHORTCUT", "com.quanovia.quanovia.ACCOUNT"),
                List.of(shortcuts.get(0).getAction(), shortcuts.get(1).getAction(), shortcuts.get(2).getAction()));

        ScanActivity quickTune = Robolectric.buildActivity(ScanActivity.class, shortcuts.get(0)).setup().get();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED,
                BottomSheetBehavior.from(quickTune.findViewById(R.id.quick_tune_bottom_sheet_content)).getState());
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, shortcuts.get(1)).setup().get();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED,
                BottomSheetBehavior.from(scan.findViewById(R.id.quick_tune_bottom_sheet_content)).getState());
        assertNull(nextStarted(SettingsActivity.class));
        Robolectric.buildActivity(ScanActivity.class, shortcuts.get(2)).setup();
        assertTrue(nextStarted(SettingsActivity.class) != null);
    }

    /** A27: the environment link stores the environment, which picks the API host, and restarts the app. */
    @Test
    public void environmentSwitch() throws Exception {
        Activity link = openLink("welrevik://environment?env=beta");
        assertTrue(link.isFinishing());
        assertEquals("beta", PowerPreference.getFileByName("Welrevik_Environment").getString("deeplink_environment"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.api_host_beta), Welrevik.getApiHostName());
        Intent restart = nextStarted(AuthenticationActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowProcess.clearKilledProcesses();

        openLink("welrevik://environment?env=test");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.api_host_test), Welrevik.getApiHostName());
        signIn("ned@example.com");
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        openDrawer(scan);
        assertEquals("(test)1.45.0", ((TextView) scan.findViewById(R.id.version)).getText().toString());
    }

    /** A27: with show_config_screen set, the drawer's version opens the list of every config key and value. */
    @Test
    public void configurationScreen() throws Exception {
        signIn("ola@example.com");
        ScanActivity plain = Robolectric.buildActivity(ScanActivity.class).setup().get();
        openDrawer(plain);
        plain.findViewById(R.id.version).performClick();
        assertNull(nextStarted(ConfigurationActivity.class));

        Prefs.getInstance().putBoolean("show_config_screen", true);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        openDrawer(scan);
        tapDrawer(scan, R.id.version);
        ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class, nextStarted(ConfigurationActivity.class)).setup().get();
        settle(500);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(FirebaseCfg.getKeysByPrefix("").size(), list.getAdapter().getItemCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.addAll(visibleTexts(list.getChildAt(i)));
        int key = rows.indexOf(rows.stream().filter(t -> t.startsWith("asset_")).findFirst().get());
        assertEquals(FirebaseCfg.getString(rows.get(key)), rows.get(key + 1));
        assertTrue(Prefs.getInstance().getBoolean("show_config_screen", false));
        assertFalse(list.getChildCount() == 0);
    }
}
