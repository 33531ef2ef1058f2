package com.quanovia.quanovia.player;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.ServerAccess;
import com.quanovia.quanovia.tvguide.Program;
import com.quanovia.quanovia.managers.AudioSessionManager;
import com.quanovia.quanovia.shortsession.ShortSessionFeedbackFragment;
import com.quanovia.quanovia.utils.FirebaseCfg;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Listening in the player (A10), its wavy sync slider (C3) and the TV guide (A11). */
public class PlayerJobsTest extends ListeningTest {

    private static void assertNear(long expected, long actual) {
        assertTrue("heard " + actual + " ms, expected " + expected, actual >= expected - 100 && actual <= expected + 300);
    }

    /**
     * A10: the channel's CDN packets are heard at its latency; mute in the player silences them,
     * the notification's unmute brings them back, -5 s plays 5 s earlier audio; the minutes are
     * reported, and the user's stop (skipping the short-session questions) ends the session with
     * its latency.
     */
    @Test
    public void listenInSync() throws Exception {
        String session = tune("101");
        PlayerActivity activity = openPlayer("quicktune");
        waitFor(() -> playedSince(0).stream().filter(Write::audible).count() > 2);
        assertNear(-6000, heardOffset("101", -6000));

        click(activity, "player_mute");
        int muted = played.size();
        Thread.sleep(1000);
        settle(100);
        assertEquals(muted, played.size());
        tapNotification(FirebaseCfg.getString("asset_notification_unmute_text"));
        waitFor(() -> playedSince(muted).stream().filter(Write::audible).count() > 2);
        assertFalse(viewModel(activity).isMuted().getValue());

        click(activity, "tuner_major_back");
        assertEquals(-11000, (int) viewModel(activity).getSyncAdjustmentMillis().getValue());
        int shifted = played.size();
        waitFor(() -> playedSince(shifted).stream().filter(Write::audible).count() > 2);
        assertNear(-11000, heardOffset("101", -11000));
        assertNotNull(server.store().find("minutes", m -> session.equals(Store.string(m, "session_id"))));

        click(activity, "player_stop");
        assertTrue(screen(activity) instanceof ShortSessionFeedbackFragment);
        click(activity, FirebaseCfg.getString("asset_generic_skip_text"));
        waitFor(() -> "stopped".equals(Store.string(server.store().byId("sessions", session), "state")));
        JsonObject stopped = server.store().byId("sessions", session);
        assertEquals("stopped", Store.string(stopped, "state"));
        assertTrue(stopped.get("user_stop").getAsBoolean());
        assertEquals(-6.0, stopped.get("latency").getAsDouble(), 0.001);
        assertTrue(activity.isFinishing());
        assertFalse(AudioSessionManager.getInstance().isPlaying());
    }

    /** A10: muted, a drawer screen's back button brings the player back and the session goes on. */
    @Test
    public void backFromADrawerScreenWhileMuted() throws Exception {
        tune("101");
        PlayerActivity activity = openPlayer("quicktune");
        waitFor(() -> playedSince(0).stream().filter(Write::audible).count() > 2);
        click(activity, "player_mute");
        ((androidx.drawerlayout.widget.DrawerLayout) activity.findViewById(R.id.drawer_layout))
                .openDrawer(androidx.core.view.GravityCompat.START, false);
        settle(500);
        activity.findViewById(R.id.et_faq).performClick();
        settle(500);
        activity.findViewById(R.id.back_button).performClick();
        settle(500);
        assertTrue(screen(activity) instanceof PlayerFragment);
        assertFalse(activity.isFinishing());
        assertTrue(AudioSessionManager.getInstance().isPlaying());
        // The player's new view hears the service again: a lost connection offers to reconnect.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("AudiConnection").putExtra("state", "disconnected"));
        settle(100);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * C3: dragging the wavy slider's thumb past the start of the timeline sets the sync offset to
     * its edge (-62 s) and the audio follows; a further -5 s is refused there.
     */
    @Test
    public void dragTheWavySliderToShiftTheSync() throws Exception {
        tune("101");
        PlayerActivity activity = openPlayer("scan");
        waitFor(() -> playedSince(0).stream().filter(Write::audible).count() > 2);

        drag(activity, -0.1f);
        assertEquals(-62000, (int) viewModel(activity).getSyncAdjustmentMillis().getValue());
        assertEquals(-56000, AudioSessionManager.getInstance().getPlayingParams().currentSync);
        int shifted = played.size();
        waitFor(() -> playedSince(shifted).stream().filter(Write::audible).count() > 2);
        assertNear(-62000, heardOffset("101", -62000));

        click(activity, "tuner_major_back");
        assertEquals(-62000, (int) viewModel(activity).getSyncAdjustmentMillis().getValue());
        assertEquals(-56000, AudioSessionManager.getInstance().getPlayingParams().currentSync);
    }

    /**
     * Offline, the audio goes silent and the user's unmute is refused; back online it plays again
     * (the player's 1.5 s connectivity check).
     */
    @Test
    public void offlineSilencesTheAudio() throws Exception {
        tune("101");
        PlayerActivity activity = openPlayer("scan");
        skipSurvey(activity);
        waitFor(() -> playedSince(0).stream().anyMatch(Write::audible));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        waitFor(() -> viewModel(activity).isMuted().getValue());
        click(activity, "player_unmute");
        int silent = played.size();
        Thread.sleep(1000);
        settle(100);
        assertEquals(silent, played.size());
        assertTrue(viewModel(activity).isMuted().getValue());

        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        waitFor(() -> playedSince(silent).stream().filter(Write::audible).count() > 2);
        assertFalse(viewModel(activity).isMuted().getValue());
    }

    /**
     * A11: once the survey is skipped, the player lists the playing channel's programmes from the
     * server's guide, the one on now first and live, and names it in the controls, readable.
     */
    @Test
    public void guideOfThePlayingChannel() throws Exception {
        tune("101");
        PlayerActivity activity = openPlayer("quicktune");
        skipSurvey(activity);

        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.ENGLISH);
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        java.util.List<Program> guide = ServerAccess.getInstance().getApi().getChannelGuideByDate("101",
                utc.format(new java.util.Date(now)), utc.format(new java.util.Date(now + 86_400_000L)), 10).execute().body();
        RecyclerView rows = activity.findViewById(R.id.container).findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() == 1 + guide.size());
        assertEquals(1 + guide.size(), rows.getAdapter().getItemCount());
        View live = rows.getLayoutManager().findViewByPosition(1);
        assertEquals(guide.get(0).getShowName(), ((TextView) live.findViewById(R.id.showName)).getText().toString());
        assertEquals(View.VISIBLE, live.findViewById(R.id.remainingTimeContainer).getVisibility());
        assertTrue(labels(activity).contains(guide.get(0).getShowName()));
        // The channel's name is written in white, on the dark screen beside it.
        androidx.compose.ui.geometry.Rect name = node(activity, "Sports One").getBoundsInWindow();
        assertTrue(luminanceAt(activity, name.getLeft() - 2, (name.getTop() + name.getBottom()) / 2) < 0.2f);
    }
}
