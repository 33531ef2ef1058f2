package com.quanovia.quanovia.ui.popup.ads;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quanovia.quanovia.OlderAppHelpers;
import com.quanovia.quanovia.OlderScreensTest;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.mainscreen.HomeActivity;
import com.quanovia.quanovia.managers.AudioSessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** B6: ads the server asks for while an unsubscribed user listens; the ad stand-in never fills. */
public class AdsJobTest extends OlderScreensTest {

    private static CountdownRewardDialog countdown(HomeActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CountdownRewardDialog) return (CountdownRewardDialog) f;
        }
        return null;
    }

    @Test
    public void countdownBeforeAnUnfilledAdThenTheExplainAdsPopup() throws Exception {
        String userId = signInAs("ads@example.com");
        FirebaseRemoteConfig.publish("parameter_ads_or_premium_timeout", "3");
        tune("101");
        HomeActivity home = open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));

        boolean muted = AudioSessionManager.getInstance().isMuted();
        pushWhenConnected(userId, "{\"type\":\"show_ad\",\"trigger\":{\"now\":true}}");
        waitFor(() -> countdown(home) != null);
        CountdownRewardDialog dialog = countdown(home);
        assertNotNull(dialog);
        assertEquals("Ads or premium choose", ((TextView) dialog.getDialog().findViewById(R.id.title)).getText().toString());
        settle(3500);
        // The countdown ran out; the ad unit's request found no fill, so no ad plays and the audio goes on.
        assertNull(countdown(home));
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(log -> log.msg.contains("onRewardedAdFailedToLoad() with errorCode=3")));
        assertTrue(AudioSessionManager.getInstance().isPlaying());
        assertEquals(muted, AudioSessionManager.getInstance().isMuted());

        OlderAppHelpers.push(userId, "{\"type\":\"show_explain_ads\",\"trigger\":{\"now\":true}}");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ExplainAdsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> "EXPLAINED".equals(Store.string(server.store().byId("users", userId), "ads_explained_status")));
        assertEquals("EXPLAINED", Store.string(server.store().byId("users", userId), "ads_explained_status"));
    }

    /** A Premium subscriber's token keeps ads away: the server's ad request shows no countdown. */
    @Test
    public void premiumSubscriberGetsNoAd() throws Exception {
        String userId = signInAs("paid@example.com", "premium");
        tune("101");
        HomeActivity home = open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        pushWhenConnected(userId, "{\"type\":\"show_ad\",\"trigger\":{\"now\":true}}");
        OlderAppHelpers.push(userId, "{\"type\":\"show_explain_ads\",\"trigger\":{\"now\":true}}");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ExplainAdsDialog);
        assertNull(countdown(home));
    }
}
