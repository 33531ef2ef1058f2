/*
 * Part of the stand-in back end: accounts. Register stores a user (unique email, salted password
 * hash, age range, gender); login checks the password, or signs in a trial user by device id
 * (crediting the referrer named at the first trial sign-in); every sign-in answers with a signed
 * token, which the TOKEN header of later calls must carry.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import stubserver.Router.Reply;
import stubserver.Router.Request;

class AuthApi {
    static final String USERS = "users";
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private final Store store;
    private final Tokens tokens;

    AuthApi(Store store, Tokens tokens) {
        this.store = store;
        this.tokens = tokens;
    }

    void register(Router router) {
        router.add("POST", "/auth/register", this::register);
        router.add("POST", "/auth/login", this::login);
        router.add("POST", "/login", this::facebookLogin);
        router.add("POST", "/auth/forgotpassword", this::forgotPassword);
        router.add("GET", "/auth/token", this::refreshToken);
        router.add("GET", "/profile", this::profile);
        router.add("PATCH", "/profile", this::updateProfile);
    }

    /** The user whose token the request carries, or null. */
    static JsonObject user(Store store, Tokens tokens, Request request) {
        String userId = tokens.userId(request.header("TOKEN"));
        return userId == null ? null : store.byId(USERS, userId);
    }

    private Reply register(Request request) throws GeneralSecurityException {
        JsonObject body = request.json();
        String email = lower(Store.string(body, "email"));
        String password = Store.string(body, "password");
        if (email == null || !EMAIL.matcher(email).matches()) {
            return Reply.error(400, "err_invalid_email", "Invalid email");
        }
        if (password == null || password.length() < 6) {
            return Reply.error(400, "err_invalid_password", "The password is too short");
        }
        if (byEmail(email) != null) {
            JsonObject error = new JsonObject();
            error.addProperty("code", "err_already_registered");
            error.addProperty("already_exist", true);
            return Reply.json(409, error);
        }
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        setPassword(user, password);
        user.addProperty("age_range", Store.string(body, "age_range"));
        user.addProperty("gender", Store.string(body, "gender"));
        user.addProperty("device_id", Store.string(body, "device_id"));
        user.addProperty("trial", false);
        store.insert(USERS, user);
        JsonObject result = new JsonObject();
        result.addProperty("token", tokens.issue(user));
        return Reply.ok(result);
    }

    private Reply login(Request request) throws GeneralSecurityException {
        JsonObject body = request.json();
        if (!body.has("email")) return trialLogin(body);
        JsonObject user = byEmail(lower(Store.string(body, "email")));
        String password = Store.string(body, "password");
        if (user == null || password == null || !hash(password, Store.string(user, "salt")).equals(Store.string(user, "hash"))) {
            return Reply.error(401, "err_no_such_user", "Wrong email or password");
        }
        String deviceId = Store.string(body, "device_id");
        if (deviceId != null && !deviceId.isEmpty()) {
            user.addProperty("device_id", deviceId);
            store.update(USERS, user);
        }
        return token(user);
    }

    /** A device signs in without an account; the first time, a referrer may be credited. */
    private Reply trialLogin(JsonObject body) {
        String deviceId = Store.string(body, "device_id");
        if (deviceId == null || deviceId.isEmpty()) {
            return Reply.error(400, "err_invalid_device_id", "A device id is needed");
        }
        JsonObject user = store.find(USERS, u -> u.get("trial").getAsBoolean() && deviceId.equals(Store.string(u, "device_id")));
        if (user == null) {
            user = new JsonObject();
            user.addProperty("device_id", deviceId);
            user.addProperty("trial", true);
            String referrer = Store.string(body, "referrer_user_id");
            if (referrer != null && store.byId(USERS, referrer) != null) {
                user.addProperty("referrer_user_id", referrer);
            }
            store.insert(USERS, user);
        }
        return token(user);
    }

    /** Facebook can't be asked here, so its token itself names the account. */
    private Reply facebookLogin(Request request) {
        JsonObject body = request.json();
        String facebookToken = Store.string(body, "facebook_token");
        if (facebookToken == null || facebookToken.isEmpty()) {
            return Reply.error(401, "err_no_such_user", "No Facebook token");
        }
        JsonObject user = store.find(USERS, u -> facebookToken.equals(Store.string(u, "facebook_token")));
        if (user == null) {
            user = new JsonObject();
            user.addProperty("facebook_token", facebookToken);
            user.addProperty("device_id", Store.string(body, "device_id"));
            user.addProperty("trial", false);
            store.insert(USERS, user);
        }
        return token(user);
    }

    /** A known email gets a new password, recorded as sent to it; an unknown one is refused. */
    private Reply forgotPassword(Request request) throws GeneralSecurityException {
        String email = lower(Store.string(request.json(), "email"));
        if (email == null || !EMAIL.matcher(email).matches()) {
            JsonObject error = new JsonObject();
            error.addProperty("code", "err_invalid_email");
            error.addProperty("invalid_or_missing_email", true);
            return Reply.json(400, error);
        }
        JsonObject user = byEmail(email);
        if (user == null) {
            JsonObject error = new JsonObject();
            error.addProperty("code", "err_no_such_email");
            error.addProperty("email_does_not_exist", true);
            return Reply.json(404, error);
        }
        String newPassword = HexFormat.of().formatHex(randomBytes(6));
        setPassword(user, newPassword);
        store.update(USERS, user);
        JsonObject mail = new JsonObject();
        mail.addProperty("to", email);
        mail.addProperty("new_password", newPassword);
        store.insert("outbox", mail);
        JsonObject result = new JsonObject();
        result.addProperty("msg", "A new password was sent to " + email);
        result.addProperty("new_password", true);
        return Reply.ok(result);
    }

    private Reply refreshToken(Request request) {
        String deviceId = request.query.get("device_id");
        if (deviceId == null || deviceId.isEmpty()) {
            return Reply.error(400, "err_invalid_device_id", "A device id is needed");
        }
        JsonObject user = user(store, tokens, request);
        if (user == null) {
            return Reply.error(401, "err_no_such_user", "Unknown user");
        }
        String stored = Store.string(user, "device_id");
        if (stored != null && !stored.isEmpty() && !stored.equals(deviceId)) {
            return Reply.error(400, "err_invalid_device_id", "Another device");
        }
        return token(user);
    }

    private Reply profile(Request request) {
        String userId = tokens.userId(request.header("TOKEN"));
        if (userId == null) return Reply.error(401, "err_invalid_token", "Invalid token");
        JsonObject user = store.byId(USERS, userId);
        if (user == null) return Reply.error(404, "err_no_such_user", "Unknown user");
        JsonObject profile = new JsonObject();
        profile.addProperty("id", userId);
        profile.addProperty("email", Store.string(user, "email"));
        profile.addProperty("first_name", Store.string(user, "first_name"));
        profile.addProperty("last_name", Store.string(user, "last_name"));
        profile.addProperty("birth_date", Store.string(user, "birth_date"));
        profile.addProperty("gender", Store.string(user, "gender"));
        profile.addProperty("rate_us", Store.string(user, "rate_us"));
        profile.addProperty("store_currency_code", Store.string(user, "store_currency_code"));
        JsonArray canEdit = new JsonArray();
        if (!user.get("trial").getAsBoolean()) {
            canEdit.add("first_name");
            canEdit.add("last_name");
        }
        profile.add("can_edit", canEdit);
        return Reply.ok(profile);
    }

    /** Changes the fields the user may edit, the rate-us answer, the explanations the user has
     *  seen and the store's currency. */
    private Reply updateProfile(Request request) {
        JsonObject user = user(store, tokens, request);
        if (user == null) return Reply.error(401, "err_invalid_token", "Invalid token");
        JsonObject body = request.json();
        for (String field : new String[]{"first_name", "last_name", "birth_date", "rate_us",
                "ads_explained_status", "expat_explained_status", "store_currency_code"}) {
            if (body.has(field)) user.add(field, body.get(field));
        }
        if (body.has("email")) {
            String email = lower(Store.string(body, "email"));
            if (email == null || !EMAIL.matcher(email).matches()) return Reply.error(400, "err_invalid_email", "Invalid email");
            JsonObject other = byEmail(email);
            if (other != null && !Store.string(other, "id").equals(Store.string(user, "id"))) {
                return Reply.error(409, "err_already_registered", "This email is already registered");
            }
            user.addProperty("email", email);
        }
        store.update(USERS, user);
        return Reply.ok(new JsonObject());
    }

    private Reply token(JsonObject user) {
        JsonObject result = new JsonObject();
        result.addProperty("token", tokens.issue(user));
        return Reply.ok(result);
    }

    private JsonObject byEmail(String email) {
        return email == null ? null : store.find(USERS, u -> email.equals(Store.string(u, "email")));
    }

    private static String lower(String text) {
        return text == null ? null : text.trim().toLowerCase();
    }

    private static void setPassword(JsonObject user, String password) throws GeneralSecurityException {
        String salt = HexFormat.of().formatHex(randomBytes(16));
        user.addProperty("salt", salt);
        user.addProperty("hash", hash(password, salt));
    }

    private static String hash(String password, String salt) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), HexFormat.of().parseHex(salt), 10000, 256);
        return HexFormat.of().formatHex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
    }

    private static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }
}
