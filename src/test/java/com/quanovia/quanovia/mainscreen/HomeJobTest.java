package com.quanovia.quanovia.mainscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.quanovia.quanovia.OlderScreensTest;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.streaming.AudioPlayer;
import com.quanovia.quanovia.tvguide.ChannelGuideAdapterKt;
import com.quanovia.quanovia.ui.popup.BoostVolumeAlertDialog;
import com.quanovia.quanovia.ui.scanning.ScanningActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B2: the earlier scanning screen hands a playing session to the home (listening) screen. */
public class HomeJobTest extends OlderScreensTest {

    @Test
    public void scanningOpensHomeWithGuideBannerAndBoostVolume() throws Exception {
        signInAs("home@example.com");
        tune("101");
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

        ScanningActivity scanning = open(ScanningActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScanningActivity.class));
        Intent home = nextStarted(HomeActivity.class);
        HomeActivity activity = open(HomeActivity.class, home);
        RecyclerView.Adapter<?> guide = ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
        waitFor(() -> guide.getItemCount() > 1);

        // An unsubscribed user's guide starts with the banner, then the programmes from now on.
        assertEquals(ChannelGuideAdapterKt.DATA_TYPE_BANNER, guide.getItemViewType(0));
        assertEquals(ChannelGuideAdapterKt.DATA_TYPE_PROGRAM, guide.getItemViewType(1));
        assertTrue(visibleTexts(activity.getWindow().getDecorView()).contains("Sports One"));
        // The guide and the controls below it have room on the screen.
        assertTrue(activity.findViewById(R.id.recycler_view).getHeight() > 0);
        assertTrue(activity.findViewById(R.id.boostVolume).getGlobalVisibleRect(new Rect()));

        // At a loud volume the boost button shows; the first press warns, then the slider boosts the audio.
        activity.findViewById(R.id.boostVolume).performClick();
        BoostVolumeAlertDialog alert = (BoostVolumeAlertDialog) ShadowDialog.getLatestDialog();
        alert.findViewById(R.id.dontShow).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((SeekBar) popup.getContentView().findViewById(R.id.seek_bar)).setProgress(40);
        assertEquals(40, AudioPlayer.volumeValue);
        AudioPlayer.volumeValue = 0;
    }
}
