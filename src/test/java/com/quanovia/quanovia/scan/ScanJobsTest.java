package com.quanovia.quanovia.scan;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwnerKt;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanovia.quanovia.AppTest;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.data.prefs.Prefs;
import com.quanovia.quanovia.detection.DetectingActivity;
import com.quanovia.quanovia.detection.UnSuccessDetectionDialog;
import com.quanovia.quanovia.managers.AudioSessionManager;
import com.quanovia.quanovia.player.PlayerActivity;
import com.quanovia.quanovia.streaming.PlayingParams;
import com.quanovia.quanovia.streaming.WelrevikService;
import com.quanovia.quanovia.tutorial.TutorialActivity;
import com.quanovia.quanovia.ui.dialog.AlternativeChannelsListFragment;
import com.quanovia.quanovia.ui.dialog.LocationPermissionRequestFragment;
import com.quanovia.quanovia.utils.TokenUtils;
import com.quanovia.quanovia.utils.Welrevik;
import com.quanovia.quanovia.utils.location.LocationProvider;
import com.quanovia.quanovia.vision.entities.FrameResult;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.functions.Function0;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scan screen's jobs, from where AuthenticationActivity opens it after sign-in, against the server. */
public class ScanJobsTest extends AppTest {

    /** Registers a user on the app's API host and keeps its token, as the sign-in does. */
    static void signIn(String email) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(Welrevik.getApiHostName() + "/auth/register").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(("{\"email\":\"" + email + "\",\"password\":\"secret1\"}").getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        TokenUtils.INSTANCE.setAuthToken(JsonParser.parseString(body).getAsJsonObject().get("token").getAsString());
    }

    /** The device is online and the user allowed camera and location (the host's part). */
    static void onlineWithPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** ScanActivity as AuthenticationActivity starts it after sign-in. */
    static ScanActivity openScan() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class);
        return Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
    }

    /** The next activity the given one started for a result with that class (null: a permission request). */
    static ShadowActivity.IntentForResult started(Activity activity, String className) {
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            String name = next.intent.getComponent() == null ? null : next.intent.getComponent().getClassName();
            if (Objects.equals(name, className)) return next;
        }
        return null;
    }

    /** The camera stand-in sees a TV showing one solid colour (a picture file, as its setting names). */
    public static void cameraSees(int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = File.createTempFile("camera", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("fotoapparat.picture", file.getPath());
    }

    private ScanActivity scan;
    private DetectingActivity detecting;

    /**
     * A signed-in user past the tutorial points the camera at the TV and taps scan; the clip goes
     * to DetectingActivity, which runs until it is done or offers a choice.
     */
    private void scanTv(int colour) throws Exception {
        signIn("viewer@example.com");
        Prefs.INSTANCE.setTutorialWasShown(true);
        onlineWithPermissions();
        cameraSees(colour);
        scan = openScan();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            settle(100);
        }
        scan.findViewById(R.id.scanButton).performClick();
        ShadowActivity.IntentForResult[] start = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (start[0] = started(scan, DetectingActivity.class.getName())) != null);
        assertEquals(ScanActivity.REQUEST_CODE_DETECTING, start[0].requestCode);
        detecting = Robolectric.buildActivity(DetectingActivity.class, start[0].intent).setup().get();
        waitFor(() -> detecting.isFinishing() || alternatives(detecting) != null);
    }

    static AlternativeChannelsListFragment alternatives(DetectingActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlternativeChannelsListFragment) return (AlternativeChannelsListFragment) f;
        }
        return null;
    }

    /** DetectingActivity's result back in ScanActivity, as Android hands it. */
    private void returnResult() {
        shadowOf(scan).receiveResult(detecting.getIntent(),
                shadowOf(detecting).getResultCode(), shadowOf(detecting).getResultIntent());
        settle(1500);
    }

    @After
    public void stopListening() {
        if (WelrevikService.isRun) AudioSessionManager.getInstance().stopSyncWithReason(WelrevikService.SyncStopReason.USER);
        System.clearProperty("fotoapparat.picture");
    }

    /** A7: on first run the tutorial opens; Skip returns, and the location prompt asks for location. */
    @Test
    public void tutorialThenLocationPrompt() throws Exception {
        signIn("tut@example.com");
        ScanActivity scan = openScan();
        settle(500);
        ShadowActivity.IntentForResult tutorialStart = started(scan, TutorialActivity.class.getName());
        assertEquals(ScanActivity.REQUEST_CODE_TUTORIAL, tutorialStart.requestCode);

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorialStart.intent).setup().get();
        tutorial.findViewById(R.id.quit).performClick();
        assertTrue(tutorial.isFinishing());
        assertTrue(Prefs.INSTANCE.isTutorialWasShown());
        shadowOf(scan).receiveResult(tutorialStart.intent, shadowOf(tutorial).getResultCode(), shadowOf(tutorial).getResultIntent());
        settle(500);

        prompt(scan).requireView().findViewById(R.id.nextButton).performClick();
        settle(100);
        ShadowActivity.PermissionsRequest request = shadowOf(scan).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(request.requestedPermissions));
    }

    static LocationPermissionRequestFragment prompt(ScanActivity scan) {
        for (Fragment f : scan.getSupportFragmentManager().getFragments()) {
            if (f instanceof LocationPermissionRequestFragment) return (LocationPermissionRequestFragment) f;
        }
        return null;
    }

    /** A7 rules: the tutorial opens on the first run only; with location already allowed, no prompt follows it. */
    @Test
    public void tutorialOnceAndNoPromptWhenLocationAllowed() throws Exception {
        signIn("again@example.com");
        onlineWithPermissions();
        ScanActivity first = openScan();
        settle(500);
        ShadowActivity.IntentForResult tutorialStart = started(first, TutorialActivity.class.getName());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorialStart.intent).setup().get();
        tutorial.findViewById(R.id.quit).performClick();
        shadowOf(first).receiveResult(tutorialStart.intent, shadowOf(tutorial).getResultCode(), shadowOf(tutorial).getResultIntent());
        settle(500);
        assertNull(prompt(first));

        ScanActivity next = openScan();
        settle(500);
        assertNull(started(next, TutorialActivity.class.getName()));
    }

    /** The camera fragment hands ScanActivity a clip and its frames; DetectingActivity starts as it asks. */
    private void clipTaken(File clip, FrameResult... frames) throws Exception {
        signIn("clip@example.com");
        Prefs.INSTANCE.setTutorialWasShown(true);
        onlineWithPermissions();
        scan = openScan();
        settle(500);
        scan.onVideoCreated(clip.getPath(), new ArrayList<>(Arrays.asList(frames)), System.currentTimeMillis(), false);
        detecting = Robolectric.buildActivity(DetectingActivity.class, started(scan, DetectingActivity.class.getName()).intent).setup().get();
    }

    /** A8 rule: an empty recording is refused before any upload; closing the error cancels the scan. */
    @Test
    public void emptyRecordingIsRefusedBeforeUpload() throws Exception {
        clipTaken(File.createTempFile("clip", ".mp4"));
        settle(500);
        View error = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(visibleTexts(error).contains(scan.getString(R.string.detecting_conversion_failed)));
        click(error, "Close");
        assertTrue(detecting.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detecting).getResultCode());
        Thread.sleep(500);
        assertTrue(server.store().all("sessions").isEmpty());
    }

    /** A8 rule: a TV was seen but no channel matches (ERR_NO_MATCH): the dialog offers only quick-tune, and the sheet opens. */
    @Test
    public void unmatchedTvOffersQuickTune() throws Exception {
        File clip = File.createTempFile("clip", ".mp4");
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=0x808080:s=640x640:r=5:d=2",
                "-c:v", "mpeg4", clip.getPath()).inheritIO().start().waitFor());
        FrameResult frame = new FrameResult();
        frame.setTime(System.currentTimeMillis());
        frame.getTvLocations().add(new RectF(100, 150, 540, 420));
        frame.getTvScores().add(90);
        clipTaken(clip, frame);
        waitFor(detecting::isFinishing);
        assertEquals("ERR_NO_MATCH", Store.string(server.store().all("sessions").get(0), "failure_reason"));

        returnResult();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UnSuccessDetectionDialog);
        assertTrue(dialog.findViewById(R.id.check_quicktune).isShown());
        assertFalse(dialog.findViewById(R.id.scan_again).isShown());
        assertFalse(dialog.findViewById(R.id.tips).isShown());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED,
                BottomSheetBehavior.from(scan.findViewById(R.id.quick_tune_bottom_sheet_content)).getState());
    }

    /** Clicks the visible view under root that shows the text. */
    static void click(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) click(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /** A8: the TV shows one catalogue channel (News 24's blue): the scan ends synced to it and listening starts. */
    @Test
    public void scanSyncsToTheChannelOnScreen() throws Exception {
        scanTv(Color.rgb(40, 60, 200));
        assertEquals(Activity.RESULT_OK, shadowOf(detecting).getResultCode());
        JsonObject session = server.store().all("sessions").get(0);
        assertEquals("synced", Store.string(session, "state"));
        assertEquals("102", Store.string(session, "channel_id"));

        Intent serviceStart = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(WelrevikService.class.getName(), serviceStart.getComponent().getClassName());
        deliverServiceStarts();
        PlayingParams playing = AudioSessionManager.getInstance().getPlayingParams();
        assertTrue(playing.isPlaying);
        assertEquals("102", playing.channelId);

        returnResult();
        assertEquals("scan", started(scan, PlayerActivity.class.getName()).intent.getStringExtra("origin"));
    }

    /** A8: two channels share the TV's red: the user picks one in the list and that one is sent and played. */
    @Test
    public void scanOffersTheChoiceWhenSeveralMatch() throws Exception {
        scanTv(Color.rgb(200, 40, 40));
        AlternativeChannelsListFragment choice = alternatives(detecting);
        assertNotNull(choice);
        settle(500);
        RecyclerView rows = choice.requireView().findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        View pick = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            String name = ((TextView) rows.getChildAt(i).findViewById(R.id.channelNameTextView)).getText().toString();
            names.add(name);
            if (name.equals("Sports Two")) pick = rows.getChildAt(i);
        }
        assertEquals(Arrays.asList("Sports One", "Sports Two"), names);
        pick.performClick();
        waitFor(detecting::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(detecting).getResultCode());
        assertEquals("104", Store.string(server.store().all("sessions").get(0), "channel_id"));
        deliverServiceStarts();
        assertEquals("104", AudioSessionManager.getInstance().getPlayingParams().channelId);
    }

    /** A8: closing the choice list cancels the scan: DELETE /detect/{id}, and nothing plays. */
    @Test
    public void closingTheChoiceCancelsTheScan() throws Exception {
        scanTv(Color.rgb(200, 40, 40));
        settle(500);
        alternatives(detecting).requireView().findViewById(R.id.closeButton).performClick();
        waitFor(() -> "cancelled".equals(Store.string(server.store().all("sessions").get(0), "state")));

        assertEquals("cancelled", Store.string(server.store().all("sessions").get(0), "state"));
        assertTrue(detecting.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detecting).getResultCode());
        assertFalse(WelrevikService.isRun);
    }

    /** A8: no channel shows that grey: the scan fails with ERR_NO_TV, the dialog offers scan again, tips and channels. */
    @Test
    public void scanOfNoChannelShowsTheUnsuccessfulDialog() throws Exception {
        scanTv(Color.rgb(128, 128, 128));
        assertEquals("ERR_NO_TV", Store.string(server.store().all("sessions").get(0), "failure_reason"));
        assertTrue(detecting.isFinishing());
        assertFalse(WelrevikService.isRun);

        returnResult();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UnSuccessDetectionDialog);
        assertTrue(dialog.findViewById(R.id.scan_again).isShown());
        assertTrue(dialog.findViewById(R.id.available_channels).isShown());
        assertFalse(dialog.findViewById(R.id.check_quicktune).isShown());
        dialog.findViewById(R.id.tips).performClick();
        assertEquals(com.quanovia.quanovia.tips.TipsActivity.class.getName(),
                shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }

    /** The semantics nodes of the Compose views on the activity's screen. */
    static List<SemanticsNode> nodes(View view, List<SemanticsNode> nodes) {
        if (view instanceof ViewRootForTest) {
            nodes.addAll(SemanticsOwnerKt.getAllSemanticsNodes(((ViewRootForTest) view).getSemanticsOwner(), true, true));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) nodes(((ViewGroup) view).getChildAt(i), nodes);
        }
        return nodes;
    }

    static List<String> texts(SemanticsNode node) {
        List<String> texts = new ArrayList<>();
        List<AnnotatedString> list = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
        if (list != null) for (AnnotatedString text : list) texts.add(text.getText());
        return texts;
    }

    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (SemanticsNode node : nodes(activity.getWindow().getDecorView(), new ArrayList<>())) texts.addAll(texts(node));
        return texts;
    }

    /** Taps the Compose element that shows the text, as accessibility does. */
    static void tap(Activity activity, String text) {
        for (SemanticsNode node : nodes(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (!texts(node).contains(text)) continue;
            while (SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnClick()) == null) node = node.getParent();
            AccessibilityAction<Function0<Boolean>> action = node.getConfig().get(SemanticsActions.INSTANCE.getOnClick());
            action.getAction().invoke();
            return;
        }
        throw new AssertionError("No " + text + " in " + texts(activity));
    }

    /** A9: the quick-tune sheet lists the channels near the user; a tap syncs to one and listening starts. */
    @Test
    public void quickTuneANearbyChannel() throws Exception {
        signIn("qt@example.com");
        Prefs.INSTANCE.setTutorialWasShown(true);
        onlineWithPermissions();
        ScanActivity scan = openScan();
        settle(1000);
        Location here = new Location("fused");
        here.setLatitude(40.7484);
        here.setLongitude(-73.9857);
        here.setAccuracy(12);
        here.setTime(System.currentTimeMillis());
        LocationProvider.INSTANCE.getListener().onLocationUpdated(here);
        waitFor(() -> texts(scan).contains("News 24"));
        List<String> texts = texts(scan);
        assertTrue(texts.toString(), texts.contains("Sports One"));
        assertFalse(texts.contains("Canal Deportes"));

        tap(scan, "News 24");
        waitFor(() -> !server.store().all("sessions").isEmpty());
        JsonObject session = server.store().all("sessions").get(0);
        assertEquals("quicktune", Store.string(session, "origin"));
        assertEquals("102", Store.string(session, "channel_id"));
        waitForSessionStart();
        deliverServiceStarts();
        assertEquals("102", AudioSessionManager.getInstance().getPlayingParams().channelId);
        ShadowActivity.IntentForResult[] player = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (player[0] = started(scan, PlayerActivity.class.getName())) != null);
        assertEquals("quicktune", player[0].intent.getStringExtra("origin"));
    }

    /** Whether the Play in-app review was asked for (no store here: its client logs the request, then fails). */
    static boolean reviewRequested() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayCore")) {
            if (item.msg.contains("requestInAppReview")) return true;
        }
        return false;
    }

    /** A14: a long session ends in the player with rating=true; back on the scan screen the in-app review is asked for. */
    @Test
    public void longSessionAsksForARating() throws Exception {
        signIn("rate@example.com");
        Prefs.INSTANCE.setTutorialWasShown(true);
        onlineWithPermissions();
        Application app = RuntimeEnvironment.getApplication();
        PlayingParams session = new PlayingParams("7", "News 24", "102", 0, 0, 0, 0, 0, -4.5, 0, false, false, 0, null, null);
        app.startForegroundService(new Intent(app, WelrevikService.class).putExtra(WelrevikService.EXTRA_PLAY_PARAMS, session));
        deliverServiceStarts();
        ScanActivity scan = openScan();
        ShadowActivity.IntentForResult player = started(scan, PlayerActivity.class.getName());
        assertFalse(reviewRequested());

        shadowOf(scan).receiveResult(player.intent, Activity.RESULT_OK, new Intent().putExtra("rating", true));
        waitFor(ScanJobsTest::reviewRequested);
        assertTrue(reviewRequested());
    }
}
