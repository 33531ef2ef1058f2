/*
 * Stand-in for the PowerPreference library (not served by any registry): one preference file of
 * the running application. Primitive values are stored as such; other objects as JSON.
 */
package com.preference;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.function.Supplier;

public class Preference {
    private static final Gson GSON = new Gson();
    private final Supplier<SharedPreferences> file;

    Preference(Supplier<SharedPreferences> file) {
        this.file = file;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = file.get().getAll().get(key);
        return value instanceof Boolean ? (Boolean) value
                : value instanceof String ? Boolean.parseBoolean((String) value) : defaultValue;
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        Object value = file.get().getAll().get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object value = file.get().getAll().get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        Object value = file.get().getAll().get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    /** Reads a value stored by put or putObject back as the given class; null when absent. */
    @SuppressWarnings("unchecked")
    public <T> T getObject(String key, Class<T> clazz) {
        Object value = file.get().getAll().get(key);
        if (value == null) return null;
        if (clazz == boolean.class || clazz == Boolean.class) return (T) (Boolean) getBoolean(key);
        if (clazz == int.class || clazz == Integer.class) return (T) (Integer) getInt(key);
        if (clazz == long.class || clazz == Long.class) return (T) (Long) getLong(key);
        if (clazz == String.class) return (T) String.valueOf(value);
        return value instanceof String ? GSON.fromJson((String) value, clazz) : null;
    }

    /** Reads a JSON map stored with putObject, its keys and values as the given classes. */
    public <T> T getMap(String key, Class<T> mapClass, Class<?> keyClass, Class<?> valueClass) {
        Object value = file.get().getAll().get(key);
        if (!(value instanceof String)) return null;
        Type type = TypeToken.getParameterized(mapClass, keyClass, valueClass).getType();
        return GSON.fromJson((String) value, type);
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = file.get().edit();
        if (value == null) editor.remove(key);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else if (value instanceof String) editor.putString(key, (String) value);
        else editor.putString(key, GSON.toJson(value));
        editor.apply();
    }

    public void putObject(String key, Object value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public void remove(String key) {
        file.get().edit().remove(key).apply();
    }

    public void clear() {
        file.get().edit().clear().apply();
    }
}
