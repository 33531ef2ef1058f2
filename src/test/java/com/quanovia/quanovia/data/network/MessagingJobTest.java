package com.quanovia.quanovia.data.network;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.quanovia.quanovia.AppTest;
import com.quanovia.quanovia.OlderAppHelpers;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.loginfragments.LoginActivityViewModel;
import com.quanovia.quanovia.tips.TipsActivity;
import com.quanovia.quanovia.utils.FirebaseCfg;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** B7: messages the server pushes over the messaging socket open the popup their type names. */
public class MessagingJobTest extends AppTest {

    /** Android's runtime names its HTTP agent (the socket's headers carry it); Robolectric doesn't. */
    @org.junit.BeforeClass
    public static void httpAgent() {
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @After
    public void closeSocket() {
        MessageManager.getInstance().stop();
    }

    @Test
    public void pushedMessagesOpenTheirPopups() throws Exception {
        String userId = OlderAppHelpers.signIn(server, "pia@example.com");
        OlderAppHelpers.freshActivityTracker();
        Robolectric.buildActivity(TipsActivity.class).setup();
        // A signed-in user's start (the earlier login host's view model) opens the socket.
        new LoginActivityViewModel(RuntimeEnvironment.getApplication()).checkIfHasAuthToken();
        int[] delivered = {0};
        waitFor(() -> {
            try {
                return (delivered[0] = OlderAppHelpers.push(userId, "{\"type\":\"audio_feedback\",\"trigger\":{\"now\":true}}")) > 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(1, delivered[0]);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertEquals(FirebaseCfg.getString("asset_audio_feedback_rating_body_text"),
                ((TextView) rating.findViewById(R.id.body_text)).getText().toString());

        rating.dismiss();
        OlderAppHelpers.push(userId, "{\"type\":\"rate_us\",\"trigger\":{\"now\":true}}");
        waitFor(() -> ShadowDialog.getLatestDialog() != rating);
        AlertDialog rateUs = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(FirebaseCfg.getString("asset_rate_us_enjoy_question_yes_text"),
                rateUs.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
