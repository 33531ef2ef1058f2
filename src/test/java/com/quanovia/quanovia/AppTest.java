package com.quanovia.quanovia;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.ui.platform.AndroidUiDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.ContinuationInterceptor;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the replacement server runs for each test on this machine. The app
 * reaches it through its "test" environment, the default on the test network that Robolectric's
 * qualifiers (mcc001, robolectric.properties) give the device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        File dataDir = Files.createTempDirectory("stub-server").toFile();
        server = new StubServer(dataDir).start();
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) server.stop();
    }

    /**
     * Each test is a fresh install on a fresh server: the process-wide caches of the app, which a
     * real process would start without, are emptied too.
     */
    @Before
    public void freshStart() throws Exception {
        resetComposeDispatcher();
        com.quanovia.quanovia.data.UserRepository.INSTANCE.clear();
        com.quanovia.quanovia.data.network.ChannelsRepository.INSTANCE.clear();
    }

    /** Compose's main dispatcher can keep stale "scheduled" flags after an activity of an earlier test. */
    private static void resetComposeDispatcher() throws Exception {
        Object dispatcher = AndroidUiDispatcher.Companion.getMain().get(ContinuationInterceptor.Key);
        for (String name : new String[]{"scheduledTrampolineDispatch", "scheduledFrameDispatch"}) {
            Field field = dispatcher.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.setBoolean(dispatcher, false);
        }
    }

    /** Starts the manifest's launcher activity, through the real App, as the launcher would. */
    protected static ActivityController<? extends Activity> launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.quanovia.quanovia");
        String name = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name;
        intent.setClassName("com.quanovia.quanovia", name);
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
    }

    /** Hands WelrevikService the starts the app asked for, as Android would. */
    protected static void deliverServiceStarts() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            if (start.getComponent() != null && start.getComponent().getClassName().equals(
                    com.quanovia.quanovia.streaming.WelrevikService.class.getName())) {
                TestApp.welrevikService.withIntent(start).startCommand(0, 1);
            }
        }
    }

    /** Waits until the app asks for a session's start of WelrevikService; a start without playing params may be queued before it. */
    protected static void waitForSessionStart() throws InterruptedException {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).getAllStartedServices().stream().anyMatch(start -> start.hasExtra("PlayParams")));
    }

    /** Lets the main looper run what is due in the given time, as the device would. */
    protected static void settle(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits, on the main looper, until the condition holds (the server answers on its own threads). */
    protected static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            settle(100);
        }
    }

    /** The texts of the visible TextViews (buttons included), in layout order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
            else if (hint != null && hint.length() > 0) texts.add(hint.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
