package com.quanovia.quanovia.scaffold;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.SignedInTest;
import com.quanovia.quanovia.authentication.AuthenticationActivity;
import com.quanovia.quanovia.authentication.SignUpFragment;
import com.quanovia.quanovia.data.UserRepository;
import com.quanovia.quanovia.data.model.api.CallError;
import com.quanovia.quanovia.data.model.api.Callback;
import com.quanovia.quanovia.data.network.model.ChannelsResponse;
import com.quanovia.quanovia.data.network.ChannelsRepository;
import com.quanovia.quanovia.data.prefs.Prefs;
import com.quanovia.quanovia.player.PlayerActivity;
import com.quanovia.quanovia.referral.ReferralActivity;
import com.quanovia.quanovia.scan.ScanActivity;
import com.quanovia.quanovia.utils.FirebaseCfg;
import com.quanovia.quanovia.utils.TokenUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import retrofit2.Response;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's jobs in the scan and player screens, for signed-in and try-now users. */
public class DrawerJobsTest extends SignedInTest {

    private static ScanActivity scan() {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        settle(500);
        openDrawer(activity);
        return activity;
    }

    private static PlayerActivity player() {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("origin", "quicktune")).setup().get();
        settle(500);
        openDrawer(activity);
        return activity;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add((String) list.getAdapter().getItem(i));
        return rows;
    }

    /** What the server recorded as feedback of the signed-in user. */
    private static List<JsonObject> feedback() {
        String user = TokenUtils.INSTANCE.getUserId();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject item : server.store().all("feedback")) if (user.equals(Store.string(item, "user_id"))) mine.add(item);
        return mine;
    }

    /** A15: the cached channels are listed; a typed name that is not among them is sent as a request. */
    @Test
    public void supportedChannelsAndChannelRequest() throws Exception {
        signIn("ann@example.com");
        // The channel list the scan screen fetches for quick-tune, which the repository caches.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, next) -> ChannelsRepository.INSTANCE.getChannels(null,
                new Callback<ArrayList<ChannelsResponse>>() {
                    @Override public void success(ArrayList<ChannelsResponse> list, Response<ArrayList<ChannelsResponse>> response) { }
                    @Override public void failure(CallError error) { }
                }, next));
        waitFor(() -> ChannelsRepository.INSTANCE.getCachedChannels() != null);
        ScanActivity activity = scan();
        tapDrawer(activity, R.id.et_channel);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SupportChannelFragment);
        ListView list = activity.findViewById(R.id.list_channels);
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals(List.of("Canal Deportes", "News 24", "Sports One", "Sports Two"), rows(list));
        assertEquals(FirebaseCfg.getString("asset_supported_channels_text"),
                ((TextView) activity.findViewById(R.id.textview_suppotred_channels)).getText().toString());

        // A listed channel is no request; a name typed in another case matches it.
        SearchView search = activity.findViewById(R.id.channel_search);
        search.setQuery("news 24", false);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("News 24"), rows(list));
        shadowOf(list).performItemClick(0);
        settle(1000);
        assertTrue(feedback().isEmpty());

        search.setQuery("Cartoon Hub", false);
        waitFor(() -> list.getAdapter().getCount() == 1 && "Cartoon Hub".equals(list.getAdapter().getItem(0)));
        TextView label = list.getAdapter().getView(0, null, list).findViewById(R.id.channel_supported);
        assertEquals(FirebaseCfg.getString("asset_supported_channels_request_text"), label.getText().toString());
        shadowOf(list).performItemClick(0);
        waitFor(() -> !feedback().isEmpty());

        JsonObject request = feedback().get(0);
        assertEquals("Cartoon Hub", Store.string(request, "text"));
        waitFor(() -> latestDialog() != null);
        assertEquals(FirebaseCfg.getString("asset_supported_channels_request_response_text"),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** A16: while listening, the drawer's feedback (live chat switched off) sends the text with the session. */
    @Test
    public void feedbackWhileListening() throws Exception {
        signIn("ben@example.com");
        String session = tune("101");
        publishConfig("feature_live_chat", "false");
        PlayerActivity activity = player();
        tapDrawer(activity, R.id.et_feedback);

        Dialog dialog = latestDialog();
        assertEquals(FirebaseCfg.getString("asset_feedback_title"), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edit)).setText("The audio drops now and then");
        dialog.findViewById(R.id.button0).performClick();
        waitFor(() -> !feedback().isEmpty());

        JsonObject sent = feedback().get(0);
        assertEquals(session, Store.string(sent, "session_id"));
        assertTrue(Store.string(sent, "text").startsWith("Welrevik 1.45.0  |  Android "));
        assertTrue(Store.string(sent, "text").endsWith("\nUser message:    The audio drops now and then"));
        waitFor(() -> latestDialog() != dialog);
        assertEquals(FirebaseCfg.getString("asset_feedback_thank_you_text"),
                ((TextView) latestDialog().findViewById(R.id.title)).getText().toString());
    }

    /** A16: with live chat on (the default) the chat opens instead; an empty text sends nothing; without a session no id goes. */
    @Test
    public void feedbackLiveChatEmptyTextAndNoSession() throws Exception {
        signIn("cat@example.com");
        ScanActivity activity = scan();
        tapDrawer(activity, R.id.et_feedback);
        Intent chat = nextStarted(com.livechatinc.inappchat.ChatWindowActivity.class);
        assertNotNull(chat);
        assertEquals(FirebaseCfg.getString("param_livechat_license"), chat.getStringExtra("KEY_LICENCE_NUMBER"));
        assertEquals(TokenUtils.INSTANCE.getUserId(), chat.getStringExtra("user_id"));
        assertEquals("", chat.getStringExtra("session_id"));

        publishConfig("feature_live_chat", "false");
        openDrawer(activity);
        tapDrawer(activity, R.id.et_feedback);
        Dialog empty = latestDialog();
        empty.findViewById(R.id.button0).performClick();
        settle(1000);
        assertFalse(empty.isShowing());
        assertTrue(latestDialog() == empty);

        openDrawer(activity);
        tapDrawer(activity, R.id.et_feedback);
        ((EditText) latestDialog().findViewById(R.id.edit)).setText("Great app");
        latestDialog().findViewById(R.id.button0).performClick();
        waitFor(() -> !feedback().isEmpty());
        assertEquals(1, feedback().size());
        assertNull(Store.string(feedback().get(0), "session_id"));
    }

    /** A20: share hands the remote-config text and the store link to the system chooser. */
    @Test
    public void shareTheApp() throws Exception {
        signIn("dan@example.com");
        installShareTarget();
        ScanActivity activity = scan();
        tapDrawer(activity, R.id.et_share);

        Intent chooser = nextStarted(Intent.ACTION_CHOOSER);
        assertNotNull(chooser);
        assertEquals(FirebaseCfg.getString("asset_share_app_chooser_title_text"), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(FirebaseCfg.getString("asset_share_app_subject_text"), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(FirebaseCfg.getString("asset_share_app_body_text") + "\n\nhttps://play.google.com/store/apps/details?id=com.quanovia.quanovia",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A21: FAQ (under help), terms and privacy each load their page in the web view. */
    @Test
    public void documentsLoadTheirPages() throws Exception {
        signIn("eli@example.com");
        ScanActivity activity = scan();
        int[] entries = {R.id.et_faq, R.id.et_terms_of_service, R.id.et_privacy_policy};
        String[] pages = {"faq", "terms", "privacy"};
        activity.findViewById(R.id.et_help).performClick();
        settle(1000);
        for (int i = 0; i < entries.length; i++) {
            openDrawer(activity);
            tapDrawer(activity, entries[i]);
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HtmDocumentFragment);
            WebView page = activity.findViewById(R.id.webview);
            assertEquals("http://www.sample-vendor.example/" + pages[i], shadowOf(page).getLastLoadedUrl());
        }
    }

    /** A22: the notification preferences open the system's notification settings of the app. */
    @Test
    public void notificationPreferences() throws Exception {
        signIn("fin@example.com");
        ScanActivity activity = scan();
        tapDrawer(activity, R.id.et_notification);

        android.app.Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.container);
        assertTrue(fragment instanceof NotificationsSettingsFragment);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        assertEquals(activity.getString(R.string.notification_settings_title),
                ((android.preference.Preference) list.getAdapter().getItem(0)).getTitle().toString());
        shadowOf(list).performItemClick(0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.quanovia.quanovia", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    /** A24: log out asks first; then the session stops, token and caches go, and sign-in opens anew. */
    @Test
    public void logOut() throws Exception {
        signIn("gil@example.com");
        String session = tune("102");
        PlayerActivity activity = player();
        tapDrawer(activity, R.id.et_logout);

        latestDialog().findViewById(R.id.button1).performClick();
        assertTrue(TokenUtils.INSTANCE.hasAuthToken());
        openDrawer(activity);
        tapDrawer(activity, R.id.et_logout);
        assertEquals(FirebaseCfg.getString("asset_logout_confirmation_text"),
                ((TextView) latestDialog().findViewById(R.id.body)).getText().toString());
        latestDialog().findViewById(R.id.button0).performClick();
        waitFor(() -> "stopped".equals(Store.string(server.store().byId("sessions", session), "state")));

        assertEquals("stopped", Store.string(server.store().byId("sessions", session), "state"));
        assertFalse(TokenUtils.INSTANCE.hasAuthToken());
        assertNull(UserRepository.INSTANCE.getCachedProfile());
        assertNull(ChannelsRepository.INSTANCE.getCachedChannels());
        assertFalse(Prefs.getInstance().getBoolean("first_open", true));
        assertTrue(activity.isFinishing());
        Intent next = nextStarted(AuthenticationActivity.class);
        assertNotNull(next);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** A25: a try-now user registers from the drawer; while listening, logging in first stops the audio. */
    @Test
    public void tryNowUserSignsInFromTheDrawer() throws Exception {
        signInTrial("trial-device-1", null);
        ScanActivity activity = scan();
        assertFalse(activity.findViewById(R.id.et_logout).isShown());
        assertFalse(activity.findViewById(R.id.et_profile).isShown());
        tapDrawer(activity, R.id.textview_register);
        Intent register = nextStarted(AuthenticationActivity.class);
        assertTrue(register.getBooleanExtra(AuthenticationActivity.EXTRA_IS_SHOULD_OPEN_REGISTER, false));
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class, register).setup().get();
        settle(500);
        assertTrue(auth.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SignUpFragment);

        String session = tune("101");
        openDrawer(activity);
        tapDrawer(activity, R.id.textview_login);
        assertEquals(FirebaseCfg.getString("asset_stop_alert_title"), ((TextView) latestDialog().findViewById(R.id.title)).getText().toString());
        latestDialog().findViewById(R.id.button0).performClick();
        waitFor(() -> "stopped".equals(Store.string(server.store().byId("sessions", session), "state")));
        Intent login = nextStarted(AuthenticationActivity.class);
        assertTrue(login.getBooleanExtra(AuthenticationActivity.EXTRA_IS_SHOULD_OPEN_LOGIN, false));
    }

    /** A19: the referral entry follows feature_referral, open access and the email-domain whitelist (by default none). */
    @Test
    public void referralEntryRules() throws Exception {
        signIn("hal@partner.example");
        assertTrue(scan().findViewById(R.id.et_referral).isShown());

        publishConfig("param_referral_email_domain_whitelist", "other.example");
        assertFalse(scan().findViewById(R.id.et_referral).isShown());
        publishConfig("param_referral_email_domain_whitelist", "other.example, partner.example");
        ScanActivity listed = scan();
        tapDrawer(listed, R.id.et_referral);
        assertNotNull(nextStarted(ReferralActivity.class));

        signInTrial("trial-device-2", null);
        assertFalse(scan().findViewById(R.id.et_referral).isShown());
        publishConfig("feature_referral_open_access", "true");
        assertTrue(scan().findViewById(R.id.et_referral).isShown());
        publishConfig("feature_referral", "false");
        assertFalse(scan().findViewById(R.id.et_referral).isShown());
    }
}
