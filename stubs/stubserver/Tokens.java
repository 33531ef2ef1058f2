/*
 * Part of the stand-in back end: signed tokens (JWT, HS256) that carry the user's id as the
 * string claim "user_id", as the app reads it, and the user record's account flags ("expat",
 * "premium", "premium_x") as boolean claims.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Tokens {
    private static final Base64.Encoder ENCODER = Base64.getUrlEncoder().withoutPadding();
    private final byte[] secret;

    Tokens(byte[] secret) {
        this.secret = secret;
    }

    public String issue(String userId, boolean trial) {
        return issue(userId, trial, new JsonObject());
    }

    /** A token for a stored user: its id, trial state and the account flags it holds. */
    public String issue(JsonObject user) {
        JsonObject flags = new JsonObject();
        for (String flag : new String[]{"expat", "premium", "premium_x"}) {
            if (user.has(flag) && user.get(flag).getAsBoolean()) flags.addProperty(flag, true);
        }
        return issue(Store.string(user, "id"), user.get("trial").getAsBoolean(), flags);
    }

    private String issue(String userId, boolean trial, JsonObject flags) {
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        JsonObject claims = new JsonObject();
        claims.addProperty("user_id", userId);
        claims.addProperty("trial", trial);
        claims.addProperty("iat", System.currentTimeMillis() / 1000);
        for (String flag : flags.keySet()) claims.add(flag, flags.get(flag));
        String unsigned = encode(header.toString()) + "." + encode(claims.toString());
        return unsigned + "." + sign(unsigned);
    }

    /** The user id of a token this server signed, or null for any other text. */
    public String userId(String token) {
        if (token == null) return null;
        String[] parts = token.split("\\.");
        if (parts.length != 3) return null;
        byte[] expected = sign(parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII);
        if (!MessageDigest.isEqual(expected, parts[2].getBytes(StandardCharsets.US_ASCII))) return null;
        try {
            String json = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            return Store.string(Router.GSON.fromJson(json, JsonObject.class), "user_id");
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String encode(String text) {
        return ENCODER.encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return ENCODER.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
