package com.quanovia.quanovia.shortsession;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.quanovia.quanovia.managers.AudioSessionManager;
import com.quanovia.quanovia.player.ListeningTest;
import com.quanovia.quanovia.player.PlayerActivity;
import com.quanovia.quanovia.player.PlayerFragment;
import com.quanovia.quanovia.scan.ScanActivity;
import com.quanovia.quanovia.survey.SurveyFragment;
import com.quanovia.quanovia.utils.FirebaseCfg;

import org.junit.Test;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A12: the questions after a session stopped within its first two minutes, against the server. */
public class ShortSessionJobsTest extends ListeningTest {
    private String session;

    /** Listens to channel 101, stops at once and gives the reason. */
    private PlayerActivity stopShortlyBecause(String reason) throws Exception {
        session = tune("101");
        PlayerActivity activity = openPlayer("scan");
        waitFor(() -> playedSince(0).stream().anyMatch(Write::audible));
        // The session's survey is asked for as the player opens; its question comes up first.
        waitFor(() -> screen(activity) instanceof SurveyFragment);
        click(activity, "player_stop");
        assertTrue(screen(activity) instanceof ShortSessionFeedbackFragment);
        click(activity, FirebaseCfg.getString(reason));
        click(activity, FirebaseCfg.getString("asset_generic_next_text"));
        return activity;
    }

    private static JsonObject feedback() throws InterruptedException {
        waitFor(() -> !server.store().all("feedback").isEmpty());
        JsonObject feedback = server.store().all("feedback").get(0);
        assertTrue(feedback.get("short_session").getAsBoolean());
        assertEquals("Sports One", Store.string(feedback, "session_channel"));
        return feedback;
    }

    private JsonObject session() {
        return server.store().byId("sessions", session);
    }

    /** Wrong channel: the intended one is picked from the supported list, reported, and tuned. */
    @Test
    public void wrongChannelIsTunedByName() throws Exception {
        PlayerActivity activity = stopShortlyBecause("asset_short_session_feedback_reason_wrong_channel_text");
        assertTrue(screen(activity) instanceof ChannelQueryFragment);
        type(activity, "news", false);
        click(activity, "News 24");

        JsonObject feedback = feedback();
        assertEquals("[\"wrong-channel\"]", feedback.get("reason").toString());
        assertEquals("News 24", Store.string(feedback, "intended_channel"));
        assertTrue(feedback.get("intended_channel_supported").getAsBoolean());
        waitForSessionStart();
        int resynced = played.size();
        deliverServiceStarts();
        assertEquals("stopped", Store.string(session(), "state"));
        assertFalse(session().get("user_stop").getAsBoolean());
        assertEquals("News 24", AudioSessionManager.getInstance().getPlayingParams().channel);
        assertEquals("102", Store.string(server.store().byId("sessions", AudioSessionManager.getInstance().getSessionId()), "channel_id"));
        waitFor(() -> playedSince(resynced).stream().filter(Write::audible).count() > 2);
        heardOffset("102", -4500);
        waitFor(() -> labels(activity).contains("News 24"));
        assertTrue(labels(activity).contains("News 24"));
        // The short session's two-minute limit does not end the channel tuned from it.
        settle(121_000);
        assertTrue(AudioSessionManager.getInstance().isPlaying());
    }

    /** Wrong channel: a channel that is not supported is reported as such; the user goes to quick-tune. */
    @Test
    public void unsupportedChannelIsReported() throws Exception {
        PlayerActivity activity = stopShortlyBecause("asset_short_session_feedback_reason_wrong_channel_text");
        type(activity, "Movie Max", true);

        JsonObject feedback = feedback();
        assertEquals("Movie Max", Store.string(feedback, "intended_channel"));
        assertFalse(feedback.get("intended_channel_supported").getAsBoolean());
        waitFor(() -> screen(activity) instanceof UnsupportedChannelFragment);
        click(activity, FirebaseCfg.getString("asset_detect_error_check_quicktune_button_text"));
        waitFor(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.quanovia.quanovia.QUICKTUNE", next.getAction());
        waitFor(() -> "stopped".equals(Store.string(session(), "state")));
        assertTrue(session().get("user_stop").getAsBoolean());
    }

    /** Out of sync: reported, and the user goes back to listening in the same session. */
    @Test
    public void outOfSyncKeepsListening() throws Exception {
        PlayerActivity activity = stopShortlyBecause("asset_short_session_feedback_reason_audio_out_of_sync_text");
        assertEquals("[\"audio-out-of-sync\"]", feedback().get("reason").toString());
        assertTrue(screen(activity) instanceof KeepListeningFragment);
        int muted = played.size();

        click(activity, FirebaseCfg.getString("asset_back_to_listen_text"));
        assertTrue(screen(activity) instanceof PlayerFragment);
        waitFor(() -> playedSince(muted).stream().filter(Write::audible).count() > 2);
        assertEquals(-6000, (int) viewModel(activity).getSyncAdjustmentMillis().getValue());
        assertEquals("synced", Store.string(session(), "state"));
    }

    /** Something else: the description is sent; closing the thanks ends the session. */
    @Test
    public void somethingElseIsDescribed() throws Exception {
        PlayerActivity activity = stopShortlyBecause("asset_short_session_feedback_reason_other_text");
        assertTrue(screen(activity) instanceof IssueDescriptionFragment);
        type(activity, "The sound drops out", false);
        click(activity, FirebaseCfg.getString("asset_generic_next_text"));

        JsonObject feedback = feedback();
        assertEquals("[\"other\"]", feedback.get("reason").toString());
        assertTrue(Store.string(feedback, "text").contains("Something else:    The sound drops out"));
        assertTrue(screen(activity) instanceof ThanksForFeedbackFragment);
        click(activity, FirebaseCfg.getString("asset_close_text"));
        waitFor(() -> "stopped".equals(Store.string(session(), "state")));
        assertTrue(session().get("user_stop").getAsBoolean());
        assertTrue(activity.isFinishing());
    }

    /** Questions left unanswered for two minutes: the session ends as if skipped, and so does the player. */
    @Test
    public void unansweredQuestionsTimeOut() throws Exception {
        session = tune("101");
        PlayerActivity activity = openPlayer("scan");
        waitFor(() -> playedSince(0).stream().anyMatch(Write::audible));
        // The session's survey is asked for as the player opens; its question comes up first.
        waitFor(() -> screen(activity) instanceof SurveyFragment);
        click(activity, "player_stop");
        assertTrue(screen(activity) instanceof ShortSessionFeedbackFragment);
        settle(119_000);
        assertFalse(activity.isFinishing());
        settle(1_500);
        waitFor(() -> "stopped".equals(Store.string(session(), "state")));
        assertEquals("stopped", Store.string(session(), "state"));
        assertTrue(activity.isFinishing());
        assertTrue(server.store().all("feedback").isEmpty());
    }
}
