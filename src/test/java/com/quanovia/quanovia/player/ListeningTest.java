package com.quanovia.quanovia.player;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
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
import androidx.lifecycle.ViewModelProvider;

import com.quanovia.quanovia.AppTest;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.ServerAccess;
import com.quanovia.quanovia.data.model.LegacyResult;
import com.quanovia.quanovia.data.model.api.requests.EmailRegister;
import com.quanovia.quanovia.data.network.ChannelGuideRepository;
import com.quanovia.quanovia.managers.AudioSessionManager;
import com.quanovia.quanovia.utils.TokenUtils;
import com.quanovia.quanovia.utils.location.LocationProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.functions.Function0;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the listening jobs: a signed-in user on a device that is online and located, who has
 * tuned a channel (the app's quick-tune POST /sync, the service started with the answer) and
 * lands in the player as ScanActivity opens it. Compose screens are driven through their
 * semantics, as accessibility does.
 */
public abstract class ListeningTest extends AppTest {
    /** What reached the AudioTrack, write by write, with the wall time of each write. */
    protected final List<Write> played = new ArrayList<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
        synchronized (played) {
            played.add(new Write(System.currentTimeMillis(), data.clone()));
        }
    };

    protected static class Write {
        final long time;
        final byte[] pcm;

        Write(long time, byte[] pcm) {
            this.time = time;
            this.pcm = pcm;
        }

        public boolean audible() {
            for (byte b : pcm) if (b != 0) return true;
            return false;
        }
    }

    @Before
    public void deviceOnlineAndLocated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // The device's location service delivers a fix at the venue of channels 101 and 102.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7484);
        fix.setLongitude(-73.9857);
        fix.setAccuracy(10);
        LocationProvider.INSTANCE.getListener().onLocationUpdated(fix);
        ShadowAudioTrack.addAudioDataListener(listener);
        // A fresh process starts without the guide of an earlier session.
        java.lang.reflect.Field guide = ChannelGuideRepository.class.getDeclaredField("singleton");
        guide.setAccessible(true);
        guide.set(null, null);
        String token = ServerAccess.getInstance().getApi().emailRegister(new EmailRegister("device-" + System.nanoTime(),
                "listener" + System.nanoTime() + "@example.com", "secret1", null, null)).execute().body().token;
        TokenUtils.INSTANCE.setAuthToken(token);
    }

    /** The players this test opened. */
    private final List<ActivityController<PlayerActivity>> players = new ArrayList<>();

    /**
     * The test's process ends with it: its players close. A player left open would go on checking
     * the device every 1.5 s in the next test, find the fresh install's set-up without location or
     * network, and later mute and unmute that test's session through the process-wide
     * AudioSessionManager.
     */
    @After
    public void endSession() {
        for (ActivityController<PlayerActivity> player : players) player.close();
        ShadowAudioTrack.removeAudioDataListener(listener);
        if (AudioSessionManager.getInstance().isPlaying()) AudioSessionManager.getInstance().stopSync();
    }

    /** Tunes the channel as the app does and hands the service its start; returns the session id. */
    protected static String tune(String channelId) throws Exception {
        AtomicReference<LegacyResult<?>> result = new AtomicReference<>();
        AudioSessionManager.getInstance().syncAudioChannel(channelId, LocationProvider.getLocation(), r -> {
            result.set(r);
            return kotlin.Unit.INSTANCE;
        });
        waitFor(() -> result.get() instanceof LegacyResult.Success);
        assertNotNull("tuned " + channelId, result.get() instanceof LegacyResult.Success ? result.get() : null);
        deliverServiceStarts();
        return AudioSessionManager.getInstance().getSessionId();
    }

    /** The writes since the given index. */
    protected List<Write> playedSince(int from) {
        synchronized (played) {
            return new ArrayList<>(played.subList(from, played.size()));
        }
    }

    /**
     * How far behind the wall clock the heard audio is: the CDN packet of the channel that the
     * last audible write of at least 100 ms ends, found among the packets around the expected
     * offset, against the time it was written (up to 200 ms ahead of being heard).
     */
    protected long heardOffset(String channelId, int expectedMillis) throws Exception {
        Write write = null;
        synchronized (played) {
            for (Write w : played) if (w.audible() && w.pcm.length >= 3200) write = w;
        }
        assertNotNull("audible audio was played", write);
        long center = (write.time + expectedMillis) / 500 * 500;
        for (long ts = center - 3000; ts <= center + 3000; ts += 500) {
            byte[] packet = packet(channelId, ts);
            if (packet.length >= write.pcm.length && java.util.Arrays.equals(write.pcm, 0, write.pcm.length,
                    packet, packet.length - write.pcm.length, packet.length)) {
                return ts + 500 - write.pcm.length / 32 - write.time;
            }
        }
        throw new AssertionError("The audio played is no packet of channel " + channelId + " near " + expectedMillis + " ms");
    }

    /** The CDN's packet, as a client of the app's CDN host gets it. */
    private static byte[] packet(String channelId, long ts) throws Exception {
        java.net.URL url = new java.net.URL("https://" + com.quanovia.quanovia.utils.Welrevik.INSTANCE.getCdnHostName()
                + "/channel/package/" + channelId + "/" + ts);
        try (java.io.Reader in = new java.io.InputStreamReader(url.openStream(), java.nio.charset.StandardCharsets.UTF_8)) {
            String data = new com.google.gson.Gson().fromJson(in, com.google.gson.JsonObject.class).get("data").getAsString();
            return java.util.Base64.getDecoder().decode(data);
        }
    }

    /** Taps the button of the session's notification, as the user would in the shade. */
    protected static void tapNotification(String title) throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
                if (title.contentEquals(action.title)) {
                    action.actionIntent.send();
                    deliverServiceStarts();
                    settle(300);
                    return;
                }
            }
        }
        throw new AssertionError("No notification button " + title);
    }

    /** Opens the player as ScanActivity does after a scan or a quick-tune. */
    protected PlayerActivity openPlayer(String origin) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).putExtra("origin", origin)).setup();
        players.add(player);
        return player.get();
    }

    protected static PlayerActivityViewModel viewModel(PlayerActivity activity) {
        return new ViewModelProvider(activity).get(PlayerActivityViewModel.class);
    }

    protected static Object screen(PlayerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The semantics nodes of the Compose views in the screen's container (the player, the survey
     * and the feedback screens), after the layout pass that the device's next frame makes.
     */
    protected static List<SemanticsNode> nodes(PlayerActivity activity) {
        frame(activity);
        List<ViewRootForTest> roots = new ArrayList<>();
        collect(activity.findViewById(R.id.container), roots);
        List<SemanticsNode> nodes = new ArrayList<>();
        for (ViewRootForTest root : roots) nodes.addAll(SemanticsOwnerKt.getAllSemanticsNodes(root.getSemanticsOwner(), true, true));
        return nodes;
    }

    /** Lays out the Compose views as a drawn frame does (Robolectric draws none by itself). */
    protected static void frame(PlayerActivity activity) {
        List<ViewRootForTest> roots = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), roots);
        for (ViewRootForTest root : roots) root.measureAndLayoutForTest();
    }

    private static void collect(View view, List<ViewRootForTest> roots) {
        if (view instanceof ViewRootForTest) roots.add((ViewRootForTest) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), roots);
        }
    }

    /** The texts and content descriptions on the Compose screens. */
    protected static List<String> labels(PlayerActivity activity) {
        List<String> labels = new ArrayList<>();
        for (SemanticsNode node : nodes(activity)) labels.addAll(labels(node));
        return labels;
    }

    private static List<String> labels(SemanticsNode node) {
        List<String> labels = new ArrayList<>();
        List<String> descriptions = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getContentDescription());
        if (descriptions != null) labels.addAll(descriptions);
        List<AnnotatedString> texts = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
        if (texts != null) for (AnnotatedString text : texts) labels.add(text.getText());
        return labels;
    }

    /** How light the screen is drawn at the point of the window (0 black, 1 white). */
    protected static float luminanceAt(PlayerActivity activity, float x, float y) {
        View decor = activity.getWindow().getDecorView();
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(shot));
        return android.graphics.Color.luminance(shot.getPixel((int) x, (int) y));
    }

    protected static SemanticsNode node(PlayerActivity activity, String label) {
        for (SemanticsNode node : nodes(activity)) {
            if (labels(node).contains(label)) return node;
        }
        throw new AssertionError("No '" + label + "' on screen: " + labels(activity));
    }

    /** Taps the control with the given text or content description, as accessibility does. */
    protected static void click(PlayerActivity activity, String label) {
        SemanticsNode node = node(activity, label);
        while (SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnClick()) == null) {
            node = node.getParent();
        }
        AccessibilityAction<Function0<Boolean>> action = node.getConfig().get(SemanticsActions.INSTANCE.getOnClick());
        action.getAction().invoke();
        settle(300);
    }

    /** Types into the text field on screen with the keyboard, and with done sends it from there. */
    protected static void type(PlayerActivity activity, String text, boolean done) {
        for (SemanticsNode node : nodes(activity)) {
            if (SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getSetText()) == null) continue;
            node.getConfig().get(SemanticsActions.INSTANCE.getRequestFocus()).getAction().invoke();
            settle(100);
            android.view.inputmethod.InputConnection keyboard = ((ViewRootForTest) node.getRoot()).getView()
                    .onCreateInputConnection(new android.view.inputmethod.EditorInfo());
            keyboard.commitText(text, 1);
            settle(300);
            frame(activity);
            if (done) {
                keyboard.performEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
                settle(300);
            }
            return;
        }
        throw new AssertionError("No text field on screen: " + labels(activity));
    }

    /** Drags the slider on screen from its thumb to the given share of its width, with real touches. */
    protected static void drag(PlayerActivity activity, float to) {
        for (SemanticsNode node : nodes(activity)) {
            androidx.compose.ui.semantics.ProgressBarRangeInfo range = SemanticsConfigurationKt.getOrNull(
                    node.getConfig(), SemanticsProperties.INSTANCE.getProgressBarRangeInfo());
            if (range == null) continue;
            androidx.compose.ui.geometry.Rect bounds = node.getBoundsInRoot();
            float from = (range.getCurrent() - range.getRange().getStart())
                    / (range.getRange().getEndInclusive() - range.getRange().getStart());
            View view = ((ViewRootForTest) node.getRoot()).getView();
            float y = (bounds.getTop() + bounds.getBottom()) / 2;
            long down = android.os.SystemClock.uptimeMillis();
            for (int step = 0; step <= 10; step++) {
                float share = from + (to - from) * step / 10;
                float x = bounds.getLeft() + share * (bounds.getRight() - bounds.getLeft());
                int action = step == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
                view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x, y, 0));
                settle(16);
            }
            float x = bounds.getLeft() + to * (bounds.getRight() - bounds.getLeft());
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_UP, x, y, 0));
            settle(300);
            return;
        }
        throw new AssertionError("No slider on screen");
    }

    /** Skips the session's survey, question by question, back to the player. */
    protected static void skipSurvey(PlayerActivity activity) throws InterruptedException {
        String skip = com.quanovia.quanovia.utils.FirebaseCfg.getString("asset_generic_skip_text");
        waitFor(() -> screen(activity) instanceof com.quanovia.quanovia.survey.SurveyFragment);
        while (labels(activity).contains(skip)) {
            String question = viewModel(activity).getSurveyHeadlineText().getValue();
            click(activity, skip);
            waitFor(() -> !question.equals(viewModel(activity).getSurveyHeadlineText().getValue()));
        }
        waitFor(() -> screen(activity) instanceof PlayerFragment);
    }
}
