package com.quanovia.quanovia.ui.scanning;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quanovia.quanovia.OlderScreensTest;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.billing.PremiumXActivity;
import com.quanovia.quanovia.data.prefs.Prefs;
import com.quanovia.quanovia.loginfragments.LoginActivity;
import com.quanovia.quanovia.mainscreen.ExpatHomeActivity;
import com.quanovia.quanovia.managers.AudioSessionManager;
import com.quanovia.quanovia.ui.popup.expat.MuteExpatCountdownDialog;
import com.quanovia.quanovia.ui.quicktune.ExpatQuickTuneActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B4: expat mode, for users whose token says they listen from abroad. */
public class ExpatModeJobTest extends OlderScreensTest {

    /** The login host sends an expat user to the expat screens: every channel, no location, in the configured order. */
    @Test
    public void expatUserTunesInWithoutLocation() throws Exception {
        Prefs.setFirstRun(false);
        String userId = signInAs("ex@example.com", "expat");
        FirebaseRemoteConfig.publish("param_expat_channels_order", "[\"104\",\"103\"]");
        LoginActivity login = open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent scanning = nextStarted(ExpatScanningActivity.class);
        assertNotNull(scanning);

        ExpatScanningActivity expatScanning = open(ExpatScanningActivity.class, scanning);
        Intent quickTune = nextStarted(ExpatQuickTuneActivity.class);
        ExpatQuickTuneActivity activity = open(ExpatQuickTuneActivity.class, quickTune);
        RecyclerView list = activity.findViewById(R.id.rvChannels);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        settle(100);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.channelNameTextView)).getText().toString());
        }
        assertEquals(List.of("Sports Two", "Canal Deportes", "Sports One", "News 24"), names);
        // A drawer screen over the list goes on back; the list stays.
        activity.onNavigationDrawerItemSelected(R.id.et_faq);
        settle(100);
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
        activity.onBackPressed();
        settle(100);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
        assertFalse(activity.isFinishing());

        list.getChildAt(1).performClick();
        waitFor(() -> !server.store().all("sessions").isEmpty());
        waitForSessionStart();
        deliverServiceStarts();
        settle(500);
        assertEquals("103", Store.string(server.store().all("sessions").get(0), "channel_id"));
        assertEquals(userId, Store.string(server.store().all("sessions").get(0), "user_id"));
        assertTrue(AudioSessionManager.getInstance().isPlaying());
        assertNotNull(nextStarted(ExpatHomeActivity.class));
    }

    /** A stop-expat message while listening in the background: a notification, then the audio is muted; back in the app a countdown offers Premium X. */
    @Test
    public void stopExpatMutesAfterTheCountdownAndOffersPremiumX() throws Exception {
        String userId = signInAs("mute@example.com", "expat");
        FirebaseRemoteConfig.publish("parameter_stop_premium_x_timeout", "3");
        // The device's media player plays the "to continue listening" prompt (a 2 s clip).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        tune("103");
        pushWhenConnected(userId, "{\"type\":\"show_stop_expat\",\"trigger\":{\"now\":true}}");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getNotification(19890417) != null);
        Notification notification = shadowOf(notifications).getNotification(19890417);
        assertEquals("Expat local notification reward", shadowOf(notification).getContentTitle().toString());
        assertFalse(AudioSessionManager.getInstance().isMuted());
        settle(3000);
        assertTrue(AudioSessionManager.getInstance().isMuted());

        // The notification opens the login host, which takes the expat user back to the listening screen.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
        ExpatHomeActivity home = open(ExpatHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExpatHomeActivity.class));
        settle(1000);
        MuteExpatCountdownDialog countdown = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MuteExpatCountdownDialog) countdown = (MuteExpatCountdownDialog) f;
        }
        assertNotNull(countdown);
        assertEquals("Expat", ((TextView) countdown.getDialog().findViewById(R.id.titleTextView)).getText().toString());
        countdown.getDialog().findViewById(R.id.subscribeButton).performClick();
        assertNotNull(nextStarted(PremiumXActivity.class));
    }
}
