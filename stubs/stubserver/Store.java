/*
 * Part of the stand-in back end: its state, as one JSON file per collection (users, sessions,
 * feedback, ...) in the data folder, with increasing numeric ids per collection.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.function.Predicate;

public class Store {
    private final File dir;

    Store(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    /** The key the tokens are signed with, made once per data folder. */
    synchronized byte[] secret() {
        File file = new File(dir, "secret");
        try {
            if (!file.exists()) {
                byte[] secret = new byte[32];
                new SecureRandom().nextBytes(secret);
                Files.writeString(file.toPath(), HexFormat.of().formatHex(secret));
            }
            return HexFormat.of().parseHex(Files.readString(file.toPath()).trim());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized List<JsonObject> all(String collection) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : read(collection)) items.add(element.getAsJsonObject());
        return items;
    }

    public synchronized JsonObject find(String collection, Predicate<JsonObject> test) {
        for (JsonObject item : all(collection)) {
            if (test.test(item)) return item;
        }
        return null;
    }

    public JsonObject byId(String collection, String id) {
        return find(collection, item -> id != null && id.equals(string(item, "id")));
    }

    /** Stores a new item under the next id of its collection and returns it. */
    public synchronized JsonObject insert(String collection, JsonObject item) {
        JsonArray items = read(collection);
        long next = 1;
        for (JsonElement element : items) {
            next = Math.max(next, Long.parseLong(string(element.getAsJsonObject(), "id")) + 1);
        }
        item.addProperty("id", String.valueOf(next));
        items.add(item);
        write(collection, items);
        return item;
    }

    /** Replaces the stored item that has the same id. */
    public synchronized void update(String collection, JsonObject item) {
        JsonArray items = read(collection);
        for (int i = 0; i < items.size(); i++) {
            if (string(items.get(i).getAsJsonObject(), "id").equals(string(item, "id"))) items.set(i, item);
        }
        write(collection, items);
    }

    public static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private JsonArray read(String collection) {
        File file = new File(dir, collection + ".json");
        if (!file.exists()) return new JsonArray();
        try {
            return Router.GSON.fromJson(Files.readString(file.toPath(), StandardCharsets.UTF_8), JsonArray.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void write(String collection, JsonArray items) {
        try {
            Files.writeString(new File(dir, collection + ".json").toPath(), Router.GSON.toJson(items), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
