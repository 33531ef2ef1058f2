package com.quanovia.quanovia.referral;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwnerKt;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.ServerAccess;
import com.quanovia.quanovia.SignedInTest;
import com.quanovia.quanovia.data.model.api.requests.TrialSignIn;
import com.quanovia.quanovia.scan.ScanActivity;
import com.quanovia.quanovia.ui.state.FetchingState;
import com.quanovia.quanovia.utils.FirebaseCfg;
import com.quanovia.quanovia.utils.TimeMissing;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The referral programme screen, from the drawer, against the round the server computes. */
public class ReferralJobsTest extends SignedInTest {
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

    private static List<SemanticsNode> nodes(View view) {
        List<SemanticsNode> nodes = new ArrayList<>();
        if (view instanceof ViewRootForTest) {
            nodes.addAll(SemanticsOwnerKt.getAllSemanticsNodes(((ViewRootForTest) view).getSemanticsOwner(), true, true));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) nodes.addAll(nodes(((ViewGroup) view).getChildAt(i)));
        }
        return nodes;
    }

    private static List<String> labels(SemanticsNode node) {
        List<String> labels = new ArrayList<>();
        List<String> descriptions = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getContentDescription());
        if (descriptions != null) labels.addAll(descriptions);
        List<AnnotatedString> texts = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
        if (texts != null) for (AnnotatedString text : texts) labels.add(text.getText());
        return labels;
    }

    private static List<String> labels(ReferralActivity activity) {
        List<String> labels = new ArrayList<>();
        for (SemanticsNode node : nodes(activity.getWindow().getDecorView())) labels.addAll(labels(node));
        return labels;
    }

    /** Taps the clickable element that carries the label. */
    private static void tap(ReferralActivity activity, String label) {
        for (SemanticsNode node : nodes(activity.getWindow().getDecorView())) {
            AccessibilityAction<Function0<Boolean>> click = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnClick());
            if (click != null && labels(node).contains(label)) {
                click.getAction().invoke();
                settle(500);
                return;
            }
        }
        throw new AssertionError("Nothing to tap labelled '" + label + "': " + labels(activity));
    }

    private static String decodeQr(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** A19: invites and entries come from the trial sign-ins naming the user; QR, countdown and share follow. */
    @Test
    public void referFriends() throws Exception {
        String me = signIn("ivy@example.com");
        String friend = ServerAccess.getInstance().getApi().trialSignIn(new TrialSignIn("friend-phone", me)).execute().body().token;
        ServerAccess.getInstance().getApi().trialSignIn(new TrialSignIn("other-phone", me)).execute();
        ServerAccess.getInstance().getApi().trialSignIn(new TrialSignIn("stranger-phone", null)).execute();
        // The first friend listened to a session this round.
        JsonObject session = new JsonObject();
        session.addProperty("user_id", server.tokens().userId(friend));
        session.addProperty("state", "stopped");
        session.addProperty("stopped_at", System.currentTimeMillis());
        server.store().insert("sessions", session);
        installShareTarget();

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        openDrawer(scan);
        tapDrawer(scan, R.id.et_referral);
        ReferralActivity activity = Robolectric.buildActivity(ReferralActivity.class, nextStarted(ReferralActivity.class)).setup().get();
        waitFor(() -> activity.getViewModel().getFetchingState().getValue() == FetchingState.Completed
                && activity.getViewModel().getRemainingTime().getValue() != null);
        settle(500);

        long now = System.currentTimeMillis();
        long left = (now - Math.floorMod(now, WEEK) + WEEK - now) / 1000;
        TimeMissing remaining = activity.getViewModel().getRemainingTime().getValue();
        long shown = ((remaining.getDays() * 24L + remaining.getHours()) * 60 + remaining.getMinutes()) * 60 + remaining.getSeconds();
        assertTrue(shown + " vs " + left, Math.abs(shown - left) <= 5);
        assertTrue(labels(activity).contains(FirebaseCfg.getString("asset_referral_days")));

        String friendsLabel = FirebaseCfg.getString("asset_referral_friends");
        tap(activity, friendsLabel);
        assertTrue(labels(activity).contains("QR"));
        String link = decodeQr(activity.getViewModel().getFriendQrCodeImage().getValue());
        assertEquals("welrevik://invite?referrer_user_id=" + me + "&type=friends", link);

        tap(activity, "arrow_icon");
        List<String> details = labels(activity);
        int users = details.indexOf(FirebaseCfg.getString("asset_referral_users"));
        assertEquals(List.of("2", FirebaseCfg.getString("asset_referral_invites"), "1", FirebaseCfg.getString("asset_referral_entries")),
                details.subList(users + 1, users + 5));

        tap(activity, "share");
        Intent chooser = nextStarted(Intent.ACTION_CHOOSER);
        assertNotNull(chooser);
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
