package com.quanovia.quanovia.authentication;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quanovia.quanovia.AppTest;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.ServerAccess;
import com.quanovia.quanovia.data.prefs.Prefs;
import com.quanovia.quanovia.scan.ScanActivity;
import com.quanovia.quanovia.utils.TokenUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in jobs, from the launcher's choice screen against the replacement server. */
public class SignInJobsTest extends AppTest {

    private AuthenticationActivity start(Intent intent) throws Exception {
        AuthenticationActivity activity = intent == null ? (AuthenticationActivity) launch().get()
                : Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AuthenticationFragment);
        return activity;
    }

    private static void type(AuthenticationActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static boolean wentToScan(AuthenticationActivity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next != null && ScanActivity.class.getName().equals(next.getComponent().getClassName());
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private void register(String email, String password) throws Exception {
        AuthenticationActivity activity = start(null);
        activity.findViewById(R.id.txt_register).performClick();
        settle(500);
        type(activity, R.id.email, email);
        type(activity, R.id.password, password);
        type(activity, R.id.password_confirm, password);
        activity.findViewById(R.id.action_register).performClick();
        waitFor(() -> wentToScan(activity));
        // Robolectric records started activities app-wide: this one is taken off the record.
        shadowOf(activity).getNextStartedActivity();
    }

    /** A5: the form's age range and gender are stored with the new account, which is signed in. */
    @Test
    public void registerWithAgeRangeAndGender() throws Exception {
        AuthenticationActivity activity = start(null);
        activity.findViewById(R.id.txt_register).performClick();
        settle(500);
        type(activity, R.id.email, "Ana@Example.com");
        type(activity, R.id.password, "secret1");
        type(activity, R.id.password_confirm, "secret1");
        activity.findViewById(R.id.age_range).performClick();
        shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(2);
        activity.findViewById(R.id.gender).performClick();
        shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(1);
        settle(100);
        activity.findViewById(R.id.action_register).performClick();
        waitFor(() -> wentToScan(activity));

        assertTrue(wentToScan(activity));
        JsonObject user = server.store().find("users", u -> "ana@example.com".equals(Store.string(u, "email")));
        assertEquals("25-34", Store.string(user, "age_range"));
        assertEquals("Female", Store.string(user, "gender"));
        assertEquals(Store.string(user, "id"), TokenUtils.INSTANCE.getUserId());
        assertFalse(Prefs.isTryNowMode());
    }

    /** A5: a short password or an unmatched confirmation never reaches the server; a taken email is refused. */
    @Test
    public void registerRejectsBadPasswords() throws Exception {
        register("bo@example.com", "secret1");
        TokenUtils.INSTANCE.logout();
        AuthenticationActivity activity = start(null);
        activity.findViewById(R.id.txt_register).performClick();
        settle(500);
        type(activity, R.id.email, "bo@example.com");
        type(activity, R.id.password, "abc");
        activity.findViewById(R.id.action_register).performClick();
        assertEquals("Please enter your password", String.valueOf(((EditText) activity.findViewById(R.id.password)).getError()));
        type(activity, R.id.password, "secret1");
        type(activity, R.id.password_confirm, "secret2");
        activity.findViewById(R.id.action_register).performClick();
        assertEquals("The passwords do not match", String.valueOf(((EditText) activity.findViewById(R.id.password_confirm)).getError()));
        assertEquals(1, server.store().all("users").size());
        type(activity, R.id.password_confirm, "secret1");
        activity.findViewById(R.id.action_register).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("This email is already registered", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    /** A3: the registered email and password sign in; a wrong password is refused with its message. */
    @Test
    public void signInWithEmail() throws Exception {
        register("cy@example.com", "secret1");
        TokenUtils.INSTANCE.logout();

        AuthenticationActivity activity = start(null);
        activity.findViewById(R.id.txt_login).performClick();
        settle(500);
        type(activity, R.id.email, "cy@example.com");
        type(activity, R.id.password, "wrong-one");
        activity.findViewById(R.id.action_signin).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Wrong email or password", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(wentToScan(activity));

        type(activity, R.id.password, "secret1");
        activity.findViewById(R.id.action_signin).performClick();
        waitFor(() -> wentToScan(activity));
        assertTrue(wentToScan(activity));
        String id = Store.string(server.store().find("users", u -> "cy@example.com".equals(Store.string(u, "email"))), "id");
        assertEquals(id, TokenUtils.INSTANCE.getUserId());
    }

    /** A3: on a Turkish device an email typed with a capital I still reaches its account. */
    @Test
    public void signInUnderATurkishLocale() throws Exception {
        register("ivy@example.com", "secret1");
        TokenUtils.INSTANCE.logout();
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(new java.util.Locale("tr", "TR"));
        try {
            AuthenticationActivity activity = start(null);
            activity.findViewById(R.id.txt_login).performClick();
            settle(500);
            type(activity, R.id.email, "Ivy@example.com");
            type(activity, R.id.password, "secret1");
            activity.findViewById(R.id.action_signin).performClick();
            waitFor(() -> wentToScan(activity));
            assertTrue(wentToScan(activity));
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    /** A3: an empty or malformed email is caught on the form. */
    @Test
    public void signInChecksTheEmail() throws Exception {
        AuthenticationActivity activity = start(null);
        activity.findViewById(R.id.txt_login).performClick();
        settle(500);
        EditText email = activity.findViewById(R.id.email);
        activity.findViewById(R.id.action_signin).performClick();
        assertEquals("Please enter a valid email address", String.valueOf(email.getError()));
        type(activity, R.id.email, "not-an-email");
        type(activity, R.id.password, "secret1");
        activity.findViewById(R.id.action_signin).performClick();
        assertEquals("Please enter a valid email address", String.valueOf(email.getError()));
        settle(500);
        assertFalse(wentToScan(activity));
    }

    /** A4: a known email gets a new password by mail; an unknown one is told it failed. */
    @Test
    public void resetForgottenPassword() throws Exception {
        register("di@example.com", "secret1");
        TokenUtils.INSTANCE.logout();

        AuthenticationActivity activity = start(null);
        activity.findViewById(R.id.txt_login).performClick();
        settle(500);
        type(activity, R.id.email, "di@example.com");
        activity.findViewById(R.id.forgot_pass).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("We sent you an email to reset your password.", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals("di@example.com", Store.string(server.store().all("outbox").get(0), "to"));

        ShadowAlertDialog.reset();
        type(activity, R.id.email, "nobody@example.com");
        activity.findViewById(R.id.forgot_pass).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("No account uses this email", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(1, server.store().all("outbox").size());
    }

    /** A6: try now signs the device in anonymously and credits the referrer of the friend's invite link. */
    @Test
    public void tryNowWithReferrer() throws Exception {
        register("eve@example.com", "secret1");
        String referrer = TokenUtils.INSTANCE.getUserId();
        String invite = ServerAccess.getInstance().getApi().getReferralDataForUser().execute().body().getFriends().getUrl();
        TokenUtils.INSTANCE.logout();

        // The friend's link, delivered as Android does: to the activity whose intent filter takes it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(invite)).addCategory(Intent.CATEGORY_BROWSABLE);
        link.setComponent(link.resolveActivity(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()));
        assertEquals(AuthenticationActivity.class.getName(), link.getComponent().getClassName());
        AuthenticationActivity activity = start(link);
        activity.findViewById(R.id.txt_trial).performClick();
        waitFor(() -> wentToScan(activity));

        assertTrue(wentToScan(activity));
        assertTrue(Prefs.isTryNowMode());
        JsonObject trial = server.store().byId("users", TokenUtils.INSTANCE.getUserId());
        assertTrue(trial.get("trial").getAsBoolean());
        assertEquals(referrer, Store.string(trial, "referrer_user_id"));
        assertNull(Store.string(trial, "email"));
    }

    /** A1: a registered user's stored token is refreshed at launch and the user goes on to scan. */
    @Test
    public void storedUserSignsInAutomatically() throws Exception {
        register("fay@example.com", "secret1");
        String token = Prefs.getToken();

        AuthenticationActivity activity = (AuthenticationActivity) launch().get();
        waitFor(() -> wentToScan(activity));
        assertTrue(wentToScan(activity));
        assertNotNull(server.tokens().userId(Prefs.getToken()));
        assertEquals(server.tokens().userId(token), server.tokens().userId(Prefs.getToken()));
    }

    /** A1: a try-now user is kept on the choice screen. */
    @Test
    public void tryNowUserStaysOnTheChoiceScreen() throws Exception {
        AuthenticationActivity first = start(null);
        first.findViewById(R.id.txt_trial).performClick();
        waitFor(() -> wentToScan(first));
        shadowOf(first).getNextStartedActivity();

        AuthenticationActivity activity = start(null);
        settle(1000);
        assertFalse(wentToScan(activity));
        assertTrue(activity.findViewById(R.id.txt_trial).isShown());
    }
}
