/*
 * Part of the stand-in back end: what the app reports during and after a session. Minute
 * heartbeats (one per session and minute), feedback, the in-session survey (stepped through the
 * questions of surveys.json, ended after the last one), and the referral round computed from the
 * trial sign-ins that named the user as referrer.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import stubserver.Router.Reply;
import stubserver.Router.Request;

class ListeningApi {
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

    private final Store store;
    private final Tokens tokens;
    private final JsonArray surveys;

    ListeningApi(Store store, Tokens tokens) {
        this.store = store;
        this.tokens = tokens;
        try (InputStream in = ListeningApi.class.getResourceAsStream("surveys.json")) {
            surveys = Router.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonArray.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void register(Router router) {
        router.add("POST", "/minutes", this::minutes);
        router.add("POST", "/feedback", this::feedback);
        router.add("GET", "/surveys", this::firstQuestion);
        router.add("POST", "/surveys/{survey_id}/{question_index}", this::answer);
        router.add("GET", "/referral", this::referral);
        router.add("POST", "/logs", this::logs);
        router.add("POST", "/sessions/{session_id}/events", this::sessionRecords);
        router.add("POST", "/sessions/{session_id}/actions", this::sessionRecords);
        router.add("GET", "/state", this::state);
    }

    /** An uploaded log file, kept with its user. */
    private Reply logs(Request request) {
        JsonObject user = AuthApi.user(store, tokens, request);
        if (user == null) return Reply.error(401, "err_invalid_token", "Invalid token");
        Multipart.Part log = Multipart.parse(request.body, request.contentType()).get("log");
        if (log == null) return Reply.error(400, "err_no_log", "The log is missing");
        JsonObject record = new JsonObject();
        record.addProperty("user_id", Store.string(user, "id"));
        record.addProperty("filename", log.filename);
        record.addProperty("size", log.data.length);
        store.insert("logs", record);
        return Reply.ok(new JsonObject());
    }

    /** Usage events and button actions of a session, stored as they come. */
    private Reply sessionRecords(Request request) {
        if (AuthApi.user(store, tokens, request) == null) return Reply.error(401, "err_invalid_token", "Invalid token");
        String kind = request.exchange.getRequestURI().getPath().endsWith("/actions") ? "session_actions" : "session_events";
        JsonArray records = Router.GSON.fromJson(new String(request.body, StandardCharsets.UTF_8), JsonArray.class);
        for (var record : records == null ? new JsonArray() : records) {
            JsonObject item = new JsonObject();
            item.addProperty("session_id", request.path.get("session_id"));
            item.add("record", record);
            store.insert(kind, item);
        }
        return Reply.ok(new JsonObject());
    }

    /**
     * What the app's state poll asks: when to ask again (epoch seconds, a minute from now); no
     * upcoming state is scheduled here.
     */
    private Reply state(Request request) {
        if (AuthApi.user(store, tokens, request) == null) return Reply.error(401, "err_invalid_token", "Invalid token");
        JsonObject updates = new JsonObject();
        updates.addProperty("next_update", System.currentTimeMillis() / 1000 + 60);
        updates.add("upcoming", new JsonArray());
        JsonObject reply = new JsonObject();
        reply.add("updates", updates);
        return Reply.ok(reply);
    }

    private Reply minutes(Request request) {
        if (AuthApi.user(store, tokens, request) == null) return Reply.error(401, "err_invalid_token", "Invalid token");
        JsonObject body = request.json();
        String sessionId = Store.string(body, "session_id");
        String minute = Store.string(body, "heartbeat_sec_ts");
        if (sessionId == null || minute == null || store.byId(SyncApi.SESSIONS, sessionId) == null) {
            return Reply.error(400, "err_invalid_session", "Unknown session");
        }
        if (store.find("minutes", m -> sessionId.equals(Store.string(m, "session_id")) && minute.equals(Store.string(m, "heartbeat_sec_ts"))) == null) {
            store.insert("minutes", body);
        }
        return Reply.json(201, new JsonObject());
    }

    private Reply feedback(Request request) {
        JsonObject user = AuthApi.user(store, tokens, request);
        if (user == null) return Reply.error(401, "err_invalid_token", "Invalid token");
        JsonObject body = request.json();
        body.addProperty("user_id", Store.string(user, "id"));
        store.insert("feedback", body);
        return Reply.ok(new JsonObject());
    }

    private Reply firstQuestion(Request request) {
        if (AuthApi.user(store, tokens, request) == null) return Reply.error(401, "err_invalid_token", "Invalid token");
        String sessionId = request.query.get("session_id");
        if (sessionId == null || store.byId(SyncApi.SESSIONS, sessionId) == null) return Reply.json(204, "");
        JsonObject survey = surveys.get(0).getAsJsonObject();
        String surveyId = Store.string(survey, "survey_id");
        boolean answered = store.find("survey_answers", a -> sessionId.equals(Store.string(a, "session_id"))
                && surveyId.equals(Store.string(a, "survey_id"))) != null;
        return answered ? Reply.json(204, "") : Reply.ok(question(survey, 0));
    }

    private Reply answer(Request request) {
        if (AuthApi.user(store, tokens, request) == null) return Reply.error(401, "err_invalid_token", "Invalid token");
        JsonObject survey = null;
        for (var element : surveys) {
            if (Store.string(element.getAsJsonObject(), "survey_id").equals(request.path.get("survey_id"))) survey = element.getAsJsonObject();
        }
        int index = Integer.parseInt(request.path.get("question_index"));
        if (survey == null || index < 0 || index >= survey.getAsJsonArray("questions").size()) {
            return Reply.error(404, "err_no_such_question", "Unknown question");
        }
        JsonObject body = request.json();
        JsonObject answer = new JsonObject();
        answer.addProperty("survey_id", Store.string(survey, "survey_id"));
        answer.addProperty("question_index", index);
        answer.addProperty("session_id", Store.string(body, "session_id"));
        answer.add("question_id", body.get("question_id"));
        answer.add("response", body.get("response"));
        store.insert("survey_answers", answer);
        int next = index + 1;
        return next < survey.getAsJsonArray("questions").size() ? Reply.ok(question(survey, next)) : Reply.json(204, "");
    }

    private static JsonObject question(JsonObject survey, int index) {
        JsonObject question = survey.getAsJsonArray("questions").get(index).getAsJsonObject().deepCopy();
        question.add("survey_id", survey.get("survey_id"));
        question.addProperty("question_index", index);
        return question;
    }

    private Reply referral(Request request) {
        JsonObject user = AuthApi.user(store, tokens, request);
        if (user == null) return Reply.error(401, "err_invalid_token", "Invalid token");
        String userId = Store.string(user, "id");
        long now = System.currentTimeMillis();
        long roundStart = now - Math.floorMod(now, WEEK);
        int invites = 0;
        int entries = 0;
        for (JsonObject other : store.all(AuthApi.USERS)) {
            if (!userId.equals(Store.string(other, "referrer_user_id"))) continue;
            invites++;
            // A referred user who listened to at least one session this round earns an entry.
            String otherId = Store.string(other, "id");
            if (store.find(SyncApi.SESSIONS, s -> otherId.equals(Store.string(s, "user_id"))
                    && "stopped".equals(Store.string(s, "state")) && s.get("stopped_at").getAsLong() >= roundStart) != null) {
                entries++;
            }
        }
        // The invite link opens the app's sign-in screen, which credits the referrer it names.
        String base = "welrevik://invite?referrer_user_id=" + userId + "&type=";
        JsonObject friends = new JsonObject();
        friends.addProperty("url", base + "friends");
        friends.addProperty("invites", invites);
        friends.addProperty("entries", entries);
        JsonObject business = new JsonObject();
        business.addProperty("url", base + "business");
        business.addProperty("invites", 0);
        business.addProperty("entries", 0);
        JsonObject reply = new JsonObject();
        reply.addProperty("round_id", (int) (now / WEEK));
        reply.addProperty("round_end", roundStart + WEEK);
        reply.addProperty("total_points", entries);
        reply.add("friends", friends);
        reply.add("business", business);
        return Reply.ok(reply);
    }
}
