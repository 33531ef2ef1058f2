package com.quanovia.quanovia;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.quanovia.quanovia.data.network.MessageManager;
import com.quanovia.quanovia.managers.MuteExpatManager;
import com.quanovia.quanovia.managers.NotificationsManager;
import com.quanovia.quanovia.managers.AudioSessionManager;
import com.quanovia.quanovia.utils.TokenUtils;
import com.quanovia.quanovia.utils.location.LocationProvider;
import com.quanovia.quanovia.utils.location.LocationService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.Store;

import static org.robolectric.Shadows.shadowOf;

/** Base of the earlier versions' screen tests: a signed-in user, a location, a listening session. */
public abstract class OlderScreensTest extends SignedInTest {

    /** Android's runtime names its HTTP agent (the messaging socket's headers carry it); Robolectric doesn't. */
    @BeforeClass
    public static void httpAgent() {
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    /** Each test is a new process: the activity tracker and the managers built on it start with this test's app. */
    @Before
    public void freshTracker() throws Exception {
        for (Class<?> singleton : new Class<?>[]{MuteExpatManager.class, NotificationsManager.class}) {
            Field instance = singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        OlderAppHelpers.freshActivityTracker();
        MuteExpatManager.getInstance();
    }

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** Starts a screen as Android would for the given intent; it is closed when the test ends. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        screens.add(controller);
        return controller.setup().get();
    }

    @After
    public void endProcess() throws Exception {
        // The process ends with the test: the session stops and the screens go, so none reacts
        // to a later test's app; what they posted runs now (the looper's queue is dropped after).
        if (AudioSessionManager.getInstance().isPlaying()) AudioSessionManager.getInstance().stopSync();
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).close();
            } catch (RuntimeException alreadyGone) {
                // a screen that finished itself
            }
        }
        screens.clear();
        try {
            MessageManager.getInstance().stop();
        } catch (NullPointerException neverOpened) {
            // no socket was opened in this process
        }
        FirebaseRemoteConfig.unpublishAll();
        // The process lifecycle reports the app stopped 700 ms after its last screen went.
        settle(1000);
    }

    /** A user record with the given account flags ("expat", "premium", ...) and its token, as a sign-in leaves them. */
    protected static String signInAs(String email, String... flags) {
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("trial", false);
        for (String flag : flags) user.addProperty(flag, true);
        server.store().insert("users", user);
        TokenUtils.INSTANCE.setAuthToken(server.tokens().issue(user));
        return Store.string(user, "id");
    }

    /** The login host starts location updates at launch; Play services' fused provider then reports a fix. */
    protected static void locateAt(double latitude, double longitude) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationProvider.run();
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(12f);
        fix.setTime(System.currentTimeMillis());
        Field callback = LocationService.class.getDeclaredField("locationCallback");
        callback.setAccessible(true);
        ((LocationCallback) callback.get(null)).onLocationResult(LocationResult.create(Collections.singletonList(fix)));
    }

    /** A signed-in user's start opens the messaging socket; waits until the server's message reaches it. */
    protected static void pushWhenConnected(String userId, String message) throws Exception {
        MessageManager.getInstance().start();
        int[] delivered = {0};
        waitFor(() -> {
            try {
                return (delivered[0] = OlderAppHelpers.push(userId, message)) > 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
