package com.quanovia.quanovia.loginfragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.quanovia.quanovia.OlderScreensTest;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.authentication.SignInFragment;
import com.quanovia.quanovia.data.prefs.Prefs;
import com.quanovia.quanovia.mainscreen.ForceUpdateActivity;
import com.quanovia.quanovia.ui.scanning.ScanningActivity;
import com.quanovia.quanovia.utils.TokenUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B1: the earlier versions' login host, started as its callers start it (a link, a notification). */
public class LoginActivityJobTest extends OlderScreensTest {

    static LoginActivity start(Intent intent) {
        return open(LoginActivity.class, intent);
    }

    static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
    }

    static String next(LoginActivity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The splash gives way to the welcome choices, and a referral link on a first run signs a trial user in for the referrer. */
    @Test
    public void referralLinkSignsInATrialUserForTheReferrer() throws Exception {
        JsonObject referrer = new JsonObject();
        referrer.addProperty("email", "ref@example.com");
        referrer.addProperty("trial", false);
        String referrerId = Store.string(server.store().insert("users", referrer), "id");

        LoginActivity activity = start(intent().setData(
                Uri.parse("https://www.referral-host.example/referral?referrer_user_id=" + referrerId)));
        waitFor(() -> next(activity) != null);

        assertEquals(ScanningActivity.class.getName(), next(activity));
        JsonObject trial = server.store().byId("users", TokenUtils.INSTANCE.getUserId());
        assertTrue(trial.get("trial").getAsBoolean());
        assertEquals(referrerId, Store.string(trial, "referrer_user_id"));
        assertTrue(Prefs.isTryNowMode());
        assertTrue(visibleTexts(activity.getWindow().getDecorView()).contains("Try now"));
    }

    /** Facebook sign-in takes the account Facebook has signed in on the device; with none the user is told so. */
    @Test
    public void facebookSignIn() throws Exception {
        Intent fromNotification = intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        LoginActivity activity = start(fromNotification);
        waitFor(() -> activity.findViewById(R.id.txt_login) != null);
        activity.findViewById(R.id.txt_login).performClick();
        settle(500);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SignInFragment);

        activity.findViewById(R.id.facebook_sign_in).performClick();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.facebook_not_signed_in), shadowOf(error).getMessage().toString());
        assertTrue(server.store().all("users").isEmpty());

        // Facebook's login sets its SDK up (its init provider, with the app's id) and signs the account in.
        FacebookSdk.setApplicationId("1234567890");
        FacebookSdk.setClientToken("client-token");
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-of-gil", "1234567890", "gil",
                null, null, null, null, new Date(System.currentTimeMillis() + 3_600_000), null, null, null));
        activity.findViewById(R.id.facebook_sign_in).performClick();
        waitFor(() -> next(activity) != null);

        assertEquals(ScanningActivity.class.getName(), next(activity));
        JsonObject user = server.store().find("users", u -> "fb-token-of-gil".equals(Store.string(u, "facebook_token")));
        assertEquals(Store.string(user, "id"), TokenUtils.INSTANCE.getUserId());
        assertFalse(Prefs.isTryNowMode());
        AccessToken.setCurrentAccessToken(null);
    }

    /** The remote config's force-update flag sends the user to the update screen, which opens the store page. */
    @Test
    public void forceUpdate() throws Exception {
        FirebaseRemoteConfig.publish("feature_force_update", "true");
        LoginActivity activity = start(intent());
        waitFor(() -> next(activity) != null);
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForceUpdateActivity.class.getName(), update.getComponent().getClassName());

        ForceUpdateActivity screen = open(ForceUpdateActivity.class, update);
        screen.findViewById(R.id.force_update_button).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.quanovia.quanovia"),
                shadowOf(screen).getNextStartedActivity().getData());
    }
}
