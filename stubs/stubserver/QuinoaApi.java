/*
 * Part of the stand-in back end: the server of the bundled sensor and visit collection SDK
 * (com.talvato, Quinoa / Sense360), under /quinoa/. The config comes from quinoa-config.json, its
 * error upload URL made absolute on the host the SDK called; the survey notification is offered
 * until the user clicked or dismissed it. Devices are kept with the state their requests report;
 * uploaded event files (gzipped JSON lines), notification events and error reports are stored.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import stubserver.Router.Reply;
import stubserver.Router.Request;

class QuinoaApi {
    private static final int ACTION_CLICKED = 2;
    private static final int ACTION_CANCELED = 3;

    private final Store store;
    private final JsonObject answer;

    QuinoaApi(Store store) {
        this.store = store;
        try (InputStream in = QuinoaApi.class.getResourceAsStream("quinoa-config.json")) {
            answer = Router.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void register(Router router) {
        router.add("GET", "/quinoa/config", this::config);
        router.add("GET", "/quinoa/notification_event", this::notificationEvent);
        router.add("POST", "/quinoa/events", this::events);
        router.add("POST", "/quinoa/errors", this::errors);
    }

    /** The config for the device; its state (location on, SDK stopped, ...) is kept with it. */
    private Reply config(Request request) {
        String userId = request.query.get("user_id");
        if (userId == null || userId.isEmpty()) return Reply.error(400, "err_no_user", "user_id is needed");
        JsonObject device = store.find("quinoa_devices", item -> userId.equals(Store.string(item, "user_id")));
        boolean known = device != null;
        if (!known) device = new JsonObject();
        request.query.forEach(device::addProperty);
        device.addProperty("config_downloads", (known ? device.get("config_downloads").getAsInt() : 0) + 1);
        if (known) store.update("quinoa_devices", device);
        else store.insert("quinoa_devices", device);

        JsonObject reply = answer.deepCopy();
        JsonObject errors = reply.getAsJsonObject("config").getAsJsonObject("settings")
                .getAsJsonObject("GENERAL").getAsJsonObject("ERROR_UPLOADING");
        errors.addProperty("url", "http://" + request.header("Host") + errors.get("url").getAsString());
        JsonElement notification = reply.get("notification");
        if (notification != null && notification.isJsonObject() && answered(userId, Store.string(notification.getAsJsonObject(), "id"))) {
            reply.remove("notification");
        }
        return Reply.ok(reply);
    }

    private boolean answered(String userId, String notificationId) {
        return store.find("quinoa_notification_events", event -> userId.equals(Store.string(event, "user_id"))
                && notificationId.equals(Store.string(event, "notification_id"))
                && (event.get("action").getAsInt() == ACTION_CLICKED || event.get("action").getAsInt() == ACTION_CANCELED)) != null;
    }

    /** One action on the survey notification: sent (1), clicked (2) or dismissed (3). */
    private Reply notificationEvent(Request request) {
        String notificationId = request.query.get("nid");
        String action = request.query.get("act");
        if (notificationId == null || action == null) return Reply.error(400, "err_no_event", "nid and act are needed");
        JsonObject event = new JsonObject();
        event.addProperty("user_id", request.query.get("user_id"));
        event.addProperty("notification_id", notificationId);
        event.addProperty("action", Integer.parseInt(action));
        event.addProperty("timestamp", Long.parseLong(request.query.getOrDefault("ts", "0")));
        store.insert("quinoa_notification_events", event);
        return Reply.ok(new JsonObject());
    }

    /** An event file part: gzip members of JSON lines, each line one event. */
    private Reply events(Request request) throws Exception {
        int count = 0;
        try (BufferedReader lines = new BufferedReader(new InputStreamReader(
                new GZIPInputStream(new ByteArrayInputStream(request.body)), StandardCharsets.UTF_8))) {
            for (String line; (line = lines.readLine()) != null; ) {
                if (line.isBlank()) continue;
                JsonObject event = Router.GSON.fromJson(line, JsonObject.class);
                event.addProperty("uploaded_by", request.query.get("user_id"));
                store.insert("quinoa_events", event);
                count++;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("received", count);
        return Reply.ok(reply);
    }

    /** An error report of the SDK, kept with the user it came from. */
    private Reply errors(Request request) {
        JsonObject report = request.json();
        if (!report.has("error")) return Reply.error(400, "err_no_error", "The error is missing");
        report.addProperty("user_id", request.query.get("user_id"));
        store.insert("quinoa_errors", report);
        return Reply.ok(new JsonObject());
    }
}
