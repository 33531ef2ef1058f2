package com.quanovia.quanovia;

import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.quanovia.quanovia.data.model.LegacyResult;
import com.quanovia.quanovia.helpers.ActivityLifecycleCallbacks;
import com.quanovia.quanovia.utils.FirebaseCfg;
import com.quanovia.quanovia.utils.TokenUtils;

import java.lang.reflect.Field;
import java.util.Map;

import stubserver.StubServer;

/** What the tests of the earlier versions' classes share. */
public final class OlderAppHelpers {
    private OlderAppHelpers() {
    }

    /** A user the server knows, signed in on the device as a sign-in leaves it; answers the id. */
    public static String signIn(StubServer server, String email) {
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("trial", false);
        String id = server.store().insert("users", user).get("id").getAsString();
        TokenUtils.INSTANCE.setAuthToken(server.tokens().issue(id, false));
        return id;
    }

    /**
     * The tracker of the resumed activity is a process-wide singleton registered with the App; a
     * real process has one App, each test has its own, so each test starts with a new tracker.
     */
    public static void freshActivityTracker() throws Exception {
        Field instance = ActivityLifecycleCallbacks.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ActivityLifecycleCallbacks.Companion.getInstance();
    }

    /**
     * A Remote Config value as the console would set it (the stand-in reads the defaults XML); set
     * once the app's first fetch has activated the defaults.
     */
    @SuppressWarnings("unchecked")
    public static void remoteConfig(String key, String value) throws Exception {
        AppTest.waitFor(() -> FirebaseCfg.firstRunInitializationResultLiveData.getValue() instanceof LegacyResult.Success);
        Field values = FirebaseRemoteConfig.class.getDeclaredField("values");
        values.setAccessible(true);
        ((Map<String, String>) values.get(FirebaseRemoteConfig.getInstance())).put(key, value);
    }

    /** What the back office does: POST /admin/messages; answers how many connections got it. */
    public static int push(String userId, String message) throws Exception {
        String body = "{\"user_id\":\"" + userId + "\",\"message\":" + message + "}";
        java.net.http.HttpResponse<String> reply = java.net.http.HttpClient.newHttpClient().send(
                java.net.http.HttpRequest.newBuilder(java.net.URI.create("http://127.0.0.1:8480/admin/messages"))
                        .POST(java.net.http.HttpRequest.BodyPublishers.ofString(body)).build(),
                java.net.http.HttpResponse.BodyHandlers.ofString());
        return new com.google.gson.Gson().fromJson(reply.body(), JsonObject.class).get("delivered").getAsInt();
    }

    /** A tap; the looper runs before the next one, as between a user's taps (ButterKnife debounces). */
    public static void click(View view) {
        view.performClick();
        AppTest.settle(100);
    }
}
