package com.quanovia.quanovia.ui.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanovia.quanovia.AppTest;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.data.network.model.MessageResponse;
import com.quanovia.quanovia.managers.MessagingHandler;
import com.quanovia.quanovia.tips.TipsActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static com.quanovia.quanovia.OlderAppHelpers.click;
import static com.quanovia.quanovia.OlderAppHelpers.freshActivityTracker;
import static com.quanovia.quanovia.OlderAppHelpers.remoteConfig;
import static com.quanovia.quanovia.OlderAppHelpers.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B8: the popups a pushed message opens, and what each sends or opens. */
public class PopupJobsTest extends AppTest {

    /** A signed-in user looking at a screen of the app, where MessagingHandler listens. */
    private Activity signedInScreen() throws Exception {
        signIn(server, "ivo@example.com");
        freshActivityTracker();
        Activity activity = Robolectric.buildActivity(TipsActivity.class).setup().get();
        MessagingHandler.getInstance().run();
        return activity;
    }

    /** A message as the socket delivers it to MessagingHandler. */
    private static void deliver(String json) {
        EventBus.getDefault().post(new Gson().fromJson(json, MessageResponse.class));
        settle(100);
    }

    private static Dialog showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    @Test
    public void lowRatingWithWrongChannelSendsTheChannelTheUserNamed() throws Exception {
        signedInScreen();
        deliver("{\"type\":\"audio_feedback\",\"trigger\":{\"now\":true}}");
        Dialog rating = showing();
        assertEquals("Audio feedback rating title", ((TextView) rating.findViewById(R.id.title)).getText().toString());
        assertEquals("", ((TextView) rating.findViewById(R.id.rate_text)).getText().toString());
        assertEquals("Audio feedback rating cancel", ((TextView) rating.findViewById(R.id.not_now)).getText().toString());
        assertEquals("Audio feedback rating next", ((TextView) rating.findViewById(R.id.submit)).getText().toString());
        ((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(3);
        assertEquals("Fair", ((TextView) rating.findViewById(R.id.rate_text)).getText().toString());
        click(rating.findViewById(R.id.submit));

        Dialog issue = showing();
        LinearLayout options = issue.findViewById(R.id.linear_audio_issues);
        assertEquals(4, options.getChildCount());
        for (int i = 0; i < options.getChildCount(); i++) {
            CheckBox option = (CheckBox) options.getChildAt(i);
            String text = option.getText().toString();
            option.setChecked(text.equals("Wrong channel") || text.equals("Low volume"));
        }
        click(issue.findViewById(R.id.submit));

        Dialog wrongChannel = showing();
        ((EditText) wrongChannel.findViewById(R.id.edit_text)).setText("Channel 9");
        click(wrongChannel.findViewById(R.id.close));

        waitFor(() -> !server.store().all("feedback").isEmpty());
        JsonObject sent = server.store().all("feedback").get(0);
        assertEquals(3, sent.get("score").getAsInt());
        assertEquals("Channel 9", sent.get("text").getAsString());
        assertTrue(sent.get("reason").toString().contains("wrong_channel"));
        assertTrue(sent.get("reason").toString().contains("low_volume"));
        assertEquals("Audio feedback final title",
                ((TextView) showing().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void fiveStarsAreSentAtOnceAndNoRatingSendsNothing() throws Exception {
        signedInScreen();
        deliver("{\"type\":\"audio_feedback\",\"trigger\":{\"now\":true}}");
        Dialog rating = showing();
        click(rating.findViewById(R.id.submit));
        assertTrue(rating.isShowing());

        ((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(5);
        click(rating.findViewById(R.id.submit));
        waitFor(() -> !server.store().all("feedback").isEmpty());
        assertEquals(5, server.store().all("feedback").get(0).get("score").getAsInt());
        assertFalse(server.store().all("feedback").get(0).has("reason"));
        assertEquals("Audio feedback final title",
                ((TextView) showing().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void promotionPopupsShowTheirImageAndOpenTheirButtons() throws Exception {
        File image = File.createTempFile("promo", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity activity = signedInScreen();
        remoteConfig("asset_promo_image", "file://" + image.getAbsolutePath());
        remoteConfig("asset_promo_more", "Read more");
        remoteConfig("asset_promo_more_url", "www.example.com/promo");

        deliver("{\"type\":\"image_popup\",\"trigger\":{\"now\":true},\"data\":{\"image_fb_key\":\"asset_promo_image\"},"
                + "\"buttons\":[{\"text\":\"asset_promo_more\",\"view_type\":\"text\",\"type\":\"link\",\"url\":\"asset_promo_more_url\"}]}");
        Dialog imagePopup = showing();
        android.widget.ImageView picture = imagePopup.findViewById(R.id.image);
        waitFor(() -> picture.getDrawable() != null);
        assertNotNull(picture.getDrawable());
        LinearLayout buttons = imagePopup.findViewById(R.id.items_container);
        assertEquals("Read more", ((TextView) buttons.getChildAt(0)).getText().toString());
        click(buttons.getChildAt(0));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.example.com/promo", link.getDataString());
        imagePopup.dismiss();

        deliver("{\"type\":\"share_promotion_popup\",\"trigger\":{\"now\":true},\"data\":{\"image_fb_key\":\"asset_promo_image\","
                + "\"learn_more_url\":\"https://example.com/share\",\"af_campaign_name\":\"spring\"}}");
        waitFor(() -> ShadowDialog.getLatestDialog() != imagePopup && ShadowDialog.getLatestDialog().isShowing());
        Dialog share = showing();
        click(share.findViewById(R.id.learn_more));
        assertEquals("https://example.com/share", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** The earlier home screen's boost button: the warning, then the slider that sets the player's boost. */
    @Test
    public void boostVolumeSliderSetsThePlayersBoost() throws Exception {
        signedInScreen();
        org.robolectric.android.controller.ActivityController<com.quanovia.quanovia.mainscreen.HomeActivity> screen =
                Robolectric.buildActivity(com.quanovia.quanovia.mainscreen.HomeActivity.class).setup();
        com.quanovia.quanovia.mainscreen.HomeActivity home = screen.get();
        settle(1000);
        click(home.findViewById(R.id.boostVolume));
        Dialog alert = showing();
        assertEquals("Boost volume dialog do not show", ((TextView) alert.findViewById(R.id.dontShow)).getText().toString());
        click(alert.findViewById(R.id.dontShow));
        assertFalse(alert.isShowing());

        android.widget.SeekBar slider = null;
        for (android.view.View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(R.id.seek_bar) != null) slider = root.findViewById(R.id.seek_bar);
        }
        assertNotNull(slider);
        slider.setProgress(60);
        assertEquals(60, com.quanovia.quanovia.streaming.AudioPlayer.volumeValue);
        assertTrue(com.preference.PowerPreference.getDefaultFile().getBoolean("hide_boost_volume_alert"));
        screen.pause().stop().destroy();
        com.quanovia.quanovia.streaming.AudioPlayer.volumeValue = 0;   // process-wide: the next test's process has none
    }
}
