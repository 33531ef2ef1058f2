package com.quanovia.quanovia.twitterUtilPackage;

import android.app.Activity;

import com.quanovia.quanovia.AppTest;
import com.quanovia.quanovia.OlderAppHelpers;
import com.quanovia.quanovia.appstate.AppState;
import com.quanovia.quanovia.databinding.FragmentHomeBinding;
import com.quanovia.quanovia.tips.TipsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** B13: the curated tweet feed's refresh asks for the app state; the state schedules the next poll. */
public class TweetFeedJobTest extends AppTest {

    private static long nextPollSeconds() throws Exception {
        Field future = AppState.class.getDeclaredField("manualUpdateFuture");
        future.setAccessible(true);
        return ((ScheduledFuture<?>) future.get(AppState.INSTANCE)).getDelay(TimeUnit.SECONDS);
    }

    @Test
    public void refreshingTheFeedPollsTheAppState() throws Exception {
        OlderAppHelpers.signIn(server, "tom@example.com");
        Activity activity = Robolectric.buildActivity(TipsActivity.class).setup().get();
        FragmentHomeBinding binding = FragmentHomeBinding.inflate(activity.getLayoutInflater(), null, false);
        TwitterUtil feed = new TwitterUtil(activity, binding, "s-3");
        feed.setTunerId(7L);

        // What the feed's SwipeRefreshLayout calls on a pull.
        feed.onRefresh();
        waitFor(() -> AppState.INSTANCE.getCuratedContent().getValue() != null);
        assertNotNull(AppState.INSTANCE.getCuratedContent().getValue());
        long next = nextPollSeconds();
        assertTrue("next poll in " + next + " s", next > 50 && next <= 60);

        // The poll itself: its answer schedules the one after.
        AppState.INSTANCE.updateManualUpdateCheck(10L);
        waitFor(() -> {
            try {
                return nextPollSeconds() > 50;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue(nextPollSeconds() > 50);
        // The Twitter stand-in finds no tweets: the feed stays empty; the refresh is a usage event.
        assertEquals(0, binding.twitterFeedContainer.getAdapter().getItemCount());
        try (android.database.Cursor rows = activity.openOrCreateDatabase("welrevik.db", 0, null)
                .rawQuery("SELECT session_id FROM twitter_feed_action_tbl", null)) {
            assertTrue(rows.moveToFirst());
            assertEquals("s-3", rows.getString(0));
        }
    }
}
