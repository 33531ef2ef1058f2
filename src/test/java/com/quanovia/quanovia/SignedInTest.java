package com.quanovia.quanovia;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quanovia.quanovia.data.UserRepository;
import com.quanovia.quanovia.data.model.LegacyResult;
import com.quanovia.quanovia.data.model.api.requests.EmailRegister;
import com.quanovia.quanovia.data.model.api.requests.TrialSignIn;
import com.quanovia.quanovia.data.network.ChannelsRepository;
import com.quanovia.quanovia.data.prefs.Prefs;
import com.quanovia.quanovia.managers.AudioSessionManager;
import com.quanovia.quanovia.streaming.WelrevikService;
import com.quanovia.quanovia.utils.FirebaseCfg;
import com.quanovia.quanovia.utils.TokenUtils;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Base of the drawer and account tests: a user signed in through the server as the sign-in screen
 * does it (token, then the profile fetched and cached), and the remote-config values a console
 * would publish.
 */
public abstract class SignedInTest extends AppTest {

    /**
     * A new process starts with empty in-memory caches, no session running, and view models made
     * for its own application (AndroidViewModelFactory keeps the first one it was given).
     */
    @Before
    public void freshProcess() throws Exception {
        UserRepository.INSTANCE.clear();
        ChannelsRepository.INSTANCE.clear();
        WelrevikService.isRun = false;
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("_instance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    /** Registers the email through the app's API, keeps the token and caches the profile. */
    protected static String signIn(String email) throws Exception {
        String token = ServerAccess.getInstance().getApi()
                .emailRegister(new EmailRegister("device-" + email, email, "secret1", null, null)).execute().body().token;
        return keep(token, false);
    }

    /** Signs the device in with try now, naming the referrer if one is given. */
    protected static String signInTrial(String deviceId, String referrer) throws Exception {
        String token = ServerAccess.getInstance().getApi()
                .trialSignIn(new TrialSignIn(deviceId, referrer)).execute().body().token;
        return keep(token, true);
    }

    private static String keep(String token, boolean trial) throws Exception {
        TokenUtils.INSTANCE.setAuthToken(token);
        Prefs.setTryNowMode(trial);
        // getProfile returns an inline Result, so Java reaches it under its mangled name. Its
        // answer comes on the main looper, which waitFor runs.
        java.lang.reflect.Method getProfile = java.util.Arrays.stream(UserRepository.class.getMethods())
                .filter(m -> m.getName().startsWith("getProfile")).findFirst().get();
        AtomicReference<Object> profile = new AtomicReference<>();
        UserRepository.INSTANCE.clear();
        Object answer = getProfile.invoke(UserRepository.INSTANCE, new kotlin.coroutines.Continuation<Object>() {
            @Override public kotlin.coroutines.CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }
            @Override public void resumeWith(Object result) {
                profile.set(result);
            }
        });
        if (answer != kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) profile.set(answer);
        waitFor(() -> profile.get() != null);
        return TokenUtils.INSTANCE.getUserId();
    }

    /** Syncs into the channel as quick-tune does and lets the audio service start; the session id. */
    protected static String tune(String channelId) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        AudioSessionManager.getInstance().syncAudioChannel(channelId, null, r -> {
            result.set(r);
            return kotlin.Unit.INSTANCE;
        });
        waitFor(() -> result.get() instanceof LegacyResult.Success);
        deliverServiceStarts();
        return AudioSessionManager.getInstance().getSessionId();
    }

    /** Publishes a remote-config value, as the console would, once the first fetch is done. */
    @SuppressWarnings("unchecked")
    protected static void publishConfig(String key, String value) throws Exception {
        waitFor(FirebaseCfg::isFirebaseConfigInitializedOnFirstRun);
        Field values = FirebaseRemoteConfig.class.getDeclaredField("values");
        values.setAccessible(true);
        ((Map<String, String>) values.get(FirebaseRemoteConfig.getInstance())).put(key, value);
    }

    /** Another app on the device takes plain-text shares (the system chooser offers it). */
    protected static void installShareTarget() {
        android.content.IntentFilter send = new android.content.IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            send.addDataType("text/plain");
        } catch (android.content.IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        android.content.ComponentName messenger = new android.content.ComponentName("org.example.messenger", "org.example.messenger.Share");
        org.robolectric.shadows.ShadowPackageManager packages =
                org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(messenger);
        packages.addIntentFilterForActivity(messenger, send);
    }

    protected static void openDrawer(android.app.Activity activity) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        settle(500);
    }

    /** Taps a drawer entry (the drawer must be open). */
    protected static void tapDrawer(android.app.Activity activity, int id) {
        View entry = activity.findViewById(id);
        if (!entry.isShown()) throw new AssertionError("Drawer entry not shown: " + entry);
        entry.performClick();
        settle(500);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The next activity the app started (from any of its screens or the application). */
    protected static Intent nextStarted() {
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next start of the screen, or null; starts of other screens before it are passed over. */
    protected static Intent nextStarted(Class<?> screen) {
        Intent next = nextStarted();
        while (next != null && (next.getComponent() == null || !screen.getName().equals(next.getComponent().getClassName()))) {
            next = nextStarted();
        }
        return next;
    }

    /** The next start with the action (e.g. the system chooser), or null. */
    protected static Intent nextStarted(String action) {
        Intent next = nextStarted();
        while (next != null && !action.equals(next.getAction())) next = nextStarted();
        return next;
    }
}
