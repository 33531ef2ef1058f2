/*
 * Part of the stand-in back end: listening sessions, with numeric ids. A JSON POST /sync tunes a
 * chosen channel (quick-tune); a multipart POST /sync uploads a scan, which is detected in the
 * background while the app polls GET /sync/{id}; PATCH confirms the channel picked among the
 * candidates, or records that the session stopped; DELETE /detect/{id} cancels a scan.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubserver.Router.Reply;
import stubserver.Router.Request;

class SyncApi {
    static final String SESSIONS = "sessions";

    private final Store store;
    private final Tokens tokens;
    private final Catalog catalog;
    private final Detector detector;
    private final File uploads;
    private final ExecutorService detection = Executors.newSingleThreadExecutor();

    SyncApi(Store store, Tokens tokens, Catalog catalog, File dataDir) {
        this.store = store;
        this.tokens = tokens;
        this.catalog = catalog;
        this.detector = new Detector(catalog);
        this.uploads = new File(dataDir, "uploads");
        uploads.mkdirs();
    }

    void register(Router router) {
        router.add("POST", "/sync", this::sync);
        router.add("GET", "/sync/{id}", this::status);
        router.add("PATCH", "/sync/{id}", this::patch);
        router.add("DELETE", "/detect/{id}", this::cancel);
    }

    private Reply sync(Request request) throws Exception {
        JsonObject user = AuthApi.user(store, tokens, request);
        if (user == null) return Reply.error(401, "err_invalid_token", "Invalid token");
        return request.contentType().startsWith("multipart/") ? scan(request, user) : quickTune(request, user);
    }

    private Reply quickTune(Request request, JsonObject user) {
        JsonObject body = request.json();
        JsonObject channel = catalog.byId(Store.string(body, "selected_channel_id"));
        if (channel == null) return Reply.error(404, "err_no_such_channel", "Unknown channel");
        JsonObject session = new JsonObject();
        session.addProperty("user_id", Store.string(user, "id"));
        session.addProperty("origin", "quicktune");
        session.addProperty("state", "synced");
        session.addProperty("channel_id", Store.string(channel, "id"));
        session.add("location", location(body.get("latitude").getAsDouble(), body.get("longitude").getAsDouble()));
        store.insert(SESSIONS, session);
        JsonObject reply = new JsonObject();
        reply.addProperty("id", Store.string(session, "id"));
        reply.addProperty("selected_channel_id", Store.string(channel, "id"));
        JsonArray channels = new JsonArray();
        channels.add(catalog.audioChannel(channel, System.currentTimeMillis()));
        reply.add("possible_audio_channels", channels);
        return Reply.ok(reply);
    }

    private Reply scan(Request request, JsonObject user) throws Exception {
        Map<String, Multipart.Part> parts = Multipart.parse(request.body, request.contentType());
        Multipart.Part capture = parts.get("capture");
        if (capture == null) return Reply.error(400, "err_no_capture", "The capture is missing");
        JsonObject session = new JsonObject();
        session.addProperty("user_id", Store.string(user, "id"));
        session.addProperty("origin", "scan");
        session.addProperty("state", "pending");
        for (String field : new String[]{"normalized_capture_ts", "frames", "device_id", "zoom_factor", "deep_tv", "feature_pass_flags"}) {
            if (parts.containsKey(field)) session.addProperty(field, parts.get(field).text());
        }
        if (parts.containsKey("latitude") && parts.containsKey("longitude")) {
            session.add("location", location(Double.parseDouble(parts.get("latitude").text()), Double.parseDouble(parts.get("longitude").text())));
        }
        store.insert(SESSIONS, session);
        String id = Store.string(session, "id");
        File clip = new File(uploads, id + "-" + (capture.filename == null ? "capture.bin" : capture.filename));
        Files.write(clip.toPath(), capture.data);
        detection.submit(() -> detect(id, clip));
        return Reply.json(202, pending(id));
    }

    private void detect(String id, File clip) {
        JsonObject session = store.byId(SESSIONS, id);
        if (!"pending".equals(Store.string(session, "state"))) return;
        Detector.Result result = detector.detect(Store.string(session, "frames"), clip);
        session = store.byId(SESSIONS, id);
        if (!"pending".equals(Store.string(session, "state"))) return;
        if (result.failureReason != null) {
            session.addProperty("state", "failed");
            session.addProperty("failure_reason", result.failureReason);
        } else {
            session.addProperty("state", "detected");
            JsonArray candidates = new JsonArray();
            result.channels.forEach(channel -> candidates.add(Store.string(channel, "id")));
            session.add("candidates", candidates);
        }
        store.update(SESSIONS, session);
    }

    private Reply status(Request request) {
        JsonObject session = store.byId(SESSIONS, request.path.get("id"));
        if (session == null) return Reply.error(404, "err_no_such_session", "Unknown session");
        return answer(session);
    }

    /** The detection state in the shape of DetectStatusResult. */
    private Reply answer(JsonObject session) {
        String id = Store.string(session, "id");
        String state = Store.string(session, "state");
        JsonObject reply = pending(id);
        switch (state) {
            case "pending":
                return Reply.json(202, reply);
            case "failed":
            case "cancelled":
                reply.addProperty("failed", true);
                reply.addProperty("channel", "");
                reply.addProperty("failure_reason", Store.string(session, "failure_reason"));
                return Reply.ok(reply);
            case "detected":
                reply.addProperty("sync", true);
                JsonArray channels = new JsonArray();
                for (var candidate : session.getAsJsonArray("candidates")) {
                    channels.add(catalog.audioChannel(catalog.byId(candidate.getAsString()), System.currentTimeMillis()));
                }
                reply.add("possible_audio_channels", channels);
                return Reply.ok(reply);
            default:
                JsonObject channel = catalog.byId(Store.string(session, "channel_id"));
                JsonObject audio = catalog.audioChannel(channel, System.currentTimeMillis());
                reply.addProperty("sync", true);
                reply.addProperty("synced", true);
                reply.addProperty("channel", Store.string(channel, "name"));
                reply.addProperty("latency", channel.get("latency").getAsDouble());
                reply.addProperty("tuner", Long.parseLong(Store.string(channel, "id")));
                reply.add("selectedAudioChannel", audio);
                return Reply.ok(reply);
        }
    }

    private Reply patch(Request request) {
        JsonObject session = store.byId(SESSIONS, request.path.get("id"));
        if (session == null) return Reply.error(404, "err_no_such_session", "Unknown session");
        JsonObject body = request.json();
        String selected = Store.string(body, "selected_channel_id");
        if (selected != null) {
            boolean offered = session.has("candidates") && session.getAsJsonArray("candidates").toString().contains("\"" + selected + "\"");
            if (!"detected".equals(Store.string(session, "state")) || !offered) {
                return Reply.error(409, "err_not_a_candidate", "That channel was not offered");
            }
            session.addProperty("state", "synced");
            session.addProperty("channel_id", selected);
            store.update(SESSIONS, session);
            return answer(session);
        }
        session.addProperty("state", "stopped");
        session.addProperty("user_stop", body.has("user_stop") && body.get("user_stop").getAsBoolean());
        session.addProperty("latency", body.has("latency") ? body.get("latency").getAsDouble() : 0);
        session.addProperty("stopped_at", System.currentTimeMillis());
        store.update(SESSIONS, session);
        return Reply.ok(new JsonObject());
    }

    private Reply cancel(Request request) {
        JsonObject session = store.byId(SESSIONS, request.path.get("id"));
        if (session == null) return Reply.error(404, "err_no_such_session", "Unknown session");
        session.addProperty("state", "cancelled");
        session.addProperty("failure_reason", "CANCELLED");
        store.update(SESSIONS, session);
        return answer(session);
    }

    private static JsonObject pending(String id) {
        JsonObject reply = new JsonObject();
        reply.addProperty("id", id);
        reply.addProperty("sync", false);
        reply.addProperty("synced", false);
        reply.addProperty("failed", false);
        return reply;
    }

    private static JsonObject location(double latitude, double longitude) {
        JsonObject location = new JsonObject();
        location.addProperty("latitude", latitude);
        location.addProperty("longitude", longitude);
        return location;
    }
}
