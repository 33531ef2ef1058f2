package com.quanovia.quanovia.ui.quicktune;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quanovia.quanovia.OlderScreensTest;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.data.network.MockRepository;
import com.quanovia.quanovia.data.network.SyncRepository;
import com.quanovia.quanovia.mainscreen.HomeActivity;
import com.quanovia.quanovia.managers.AudioSessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** B3: the quick-tune screen, opened from the scanning screen's quick-tune button. */
public class QuickTuneJobTest extends OlderScreensTest {

    @Test
    public void tuneIntoANearbyChannel() throws Exception {
        String userId = signInAs("qt@example.com");
        locateAt(40.7484, -73.9857);
        QuickTuneActivity activity = open(QuickTuneActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuickTuneActivity.class));
        RecyclerView list = activity.findViewById(R.id.rvChannels);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        settle(100);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Sports One", ((TextView) list.getChildAt(0).findViewById(R.id.channelNameTextView)).getText().toString());
        list.getChildAt(1).performClick();
        waitFor(() -> !server.store().all("sessions").isEmpty());
        waitForSessionStart();
        deliverServiceStarts();
        settle(5000);

        JsonObject session = server.store().all("sessions").get(0);
        assertEquals("102", Store.string(session, "channel_id"));
        assertEquals(userId, Store.string(session, "user_id"));
        assertTrue(AudioSessionManager.getInstance().isPlaying());
        assertEquals("102", AudioSessionManager.getInstance().getPlayingParams().channelId);
        assertNotNull(nextStarted(HomeActivity.class));
        assertTrue(activity.isFinishing());
    }

    /** The mock API of the quick-tune calls builds its requests (Retrofit 2 takes no void methods). */
    @Test
    public void mockApiBuildsTheQuickTuneCalls() {
        MockRepository.MockApi api = MockRepository.getInstance().getApi();
        assertEquals("/v2/5bea985f2f00001d12da3afc", api.getChannels().request().url().encodedPath());
        assertEquals("POST", api.sync(new SyncRepository.SyncChannelBody()).request().method());
    }
}
