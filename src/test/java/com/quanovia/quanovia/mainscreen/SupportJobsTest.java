package com.quanovia.quanovia.mainscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.livechatinc.inappchat.ChatWindowActivity;
import com.quanovia.quanovia.AppTest;
import com.quanovia.quanovia.OlderAppHelpers;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.data.network.model.MessageResponse;
import com.quanovia.quanovia.managers.MessagingHandler;
import com.quanovia.quanovia.scaffold.NavigationDrawerHandler;
import com.quanovia.quanovia.tips.TipsActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

import static com.quanovia.quanovia.OlderAppHelpers.freshActivityTracker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B9: rate-us, live chat, profile editing and the feedback screen of the earlier versions. */
public class SupportJobsTest extends AppTest {

    private static String signIn(String email) throws Exception {
        freshActivityTracker();
        return OlderAppHelpers.signIn(server, email);
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        settle(100);
    }

    @Test
    public void rateUsRecordsTheAnswerAndOpensTheStore() throws Exception {
        String userId = signIn("rae@example.com");
        Activity activity = Robolectric.buildActivity(TipsActivity.class).setup().get();
        MessagingHandler.getInstance().run();
        EventBus.getDefault().post(new Gson().fromJson("{\"type\":\"rate_us\",\"trigger\":{\"now\":true}}", MessageResponse.class));
        settle(100);

        assertEquals("Rate us enjoy question", shadowOf(latestAlert()).getMessage().toString());
        tap(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Rate us question", shadowOf(latestAlert()).getTitle().toString());
        tap(latestAlert(), AlertDialog.BUTTON_POSITIVE);

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.quanovia.quanovia", store.getDataString());
        waitFor(() -> server.store().byId("users", userId).has("rate_us"));
        assertTrue(server.store().byId("users", userId).get("rate_us").getAsBoolean());
    }

    @Test
    public void notEnjoyingLeadsToTheFeedbackDialog() throws Exception {
        String userId = signIn("ned@example.com");
        Robolectric.buildActivity(TipsActivity.class).setup();
        MessagingHandler.getInstance().run();
        EventBus.getDefault().post(new Gson().fromJson("{\"type\":\"rate_us\",\"trigger\":{\"now\":true}}", MessageResponse.class));
        settle(100);
        tap(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Rate us send feedback", shadowOf(latestAlert()).getTitle().toString());
        tap(latestAlert(), AlertDialog.BUTTON_POSITIVE);

        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.edit)).setText("Too quiet");
        feedback.findViewById(R.id.button0).performClick();
        waitFor(() -> !server.store().all("feedback").isEmpty());
        JsonObject sent = server.store().all("feedback").get(0);
        assertEquals(userId, Store.string(sent, "user_id"));
        assertTrue(Store.string(sent, "text").contains("Too quiet"));
    }

    /** The drawer's support item (live chat on): the chat stand-in shows who would chat; the logs go up. */
    @Test
    public void supportOpensLiveChatWithTheUserAndSendsTheLogs() throws Exception {
        signIn("lou@example.com");
        com.quanovia.quanovia.data.prefs.Prefs.getInstance().putString("email", "lou@example.com");
        ActivityController<TipsActivity> controller = Robolectric.buildActivity(TipsActivity.class).create();
        NavigationDrawerHandler drawer = new NavigationDrawerHandler(controller.get());
        controller.start().resume();
        timber.log.Timber.i("a line for the support logs");
        settle(500);

        drawer.onNavigationDrawerItemSelected(R.id.et_feedback);
        Intent chat = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("lou@example.com", chat.getStringExtra("KEY_VISITOR_EMAIL"));
        Activity window = Robolectric.buildActivity(ChatWindowActivity.class, chat).setup().get();
        assertTrue(visibleTexts(window.getWindow().getDecorView()).get(0).contains("visitor lou@example.com"));

        waitFor(() -> !server.store().all("logs").isEmpty());
        assertTrue(server.store().all("logs").get(0).get("size").getAsInt() > 0);
    }

    /** The profile and feedback screens need a host; nothing in the app hosts them, so this one does. */
    public static class Host extends FragmentActivity implements ProfileFragment.ProfileListener {
        boolean loggedOut;

        @Override
        public void performLogOut() {
            loggedOut = true;
        }
    }

    private static Host host(Fragment fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void profileEditsAreSavedOnTheServer() throws Exception {
        String userId = signIn("pam@example.com");
        Host host = host(new ProfileFragment());
        ListView rows = host.findViewById(R.id.profile_settings_list);
        waitFor(() -> rows.getAdapter().getCount() == 4);
        assertEquals(View.GONE, host.findViewById(R.id.progress_loading).getVisibility());

        shadowOf(rows).performItemClick(0);
        settle(100);
        AlertDialog edit = latestAlert();
        ((EditText) shadowOf(edit).getView()).setText("Pam");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Another row is tapped before the server answers; the answer still goes to the edited row.
        String third = ((ProfileSettingsAdapter.SettingInfo) rows.getAdapter().getItem(2)).value;
        shadowOf(rows).performItemClick(2);
        waitFor(() -> "Pam".equals(Store.string(server.store().byId("users", userId), "first_name")));
        assertEquals("Pam", Store.string(server.store().byId("users", userId), "first_name"));
        waitFor(() -> "Pam".equals(((ProfileSettingsAdapter.SettingInfo) rows.getAdapter().getItem(0)).value));
        assertEquals("Pam", ((ProfileSettingsAdapter.SettingInfo) rows.getAdapter().getItem(0)).value);
        assertEquals(third, ((ProfileSettingsAdapter.SettingInfo) rows.getAdapter().getItem(2)).value);

        ShadowDialog.reset();
        shadowOf(rows).performItemClick(2);
        assertEquals(null, ShadowDialog.getLatestDialog());
        host.findViewById(R.id.logout_button).performClick();
        assertTrue(host.loggedOut);
    }

    @Test
    public void feedbackScreenSendsTheTextWithTheSession() throws Exception {
        String userId = signIn("fay@example.com");
        Host host = host(FeedbackFragment.newInstance("s-42"));
        ((EditText) host.findViewById(R.id.feedback_edit_text)).setText("Great sound");
        host.findViewById(R.id.send_text_view).performClick();
        settle(100);
        waitFor(() -> !server.store().all("feedback").isEmpty());
        JsonObject sent = server.store().all("feedback").get(0);
        assertEquals("Great sound", Store.string(sent, "text"));
        assertEquals("s-42", Store.string(sent, "session_id"));
        assertEquals(userId, Store.string(sent, "user_id"));
        TextView send = host.findViewById(R.id.send_text_view);
        waitFor(() -> send.getText().toString().equals("Feedback thank you"));
        assertEquals("Feedback thank you", send.getText().toString());
    }
}
