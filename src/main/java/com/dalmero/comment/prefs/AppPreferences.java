/*
 * Singleton over one private SharedPreferences file. put chooses the typed editor call from the
 * value's runtime class, and get chooses the getter from the requested class. The file is looked
 * up on every call through AppContextHolder's application context. That context is null until
 * AppContextHolder.init runs, so any call before then throws a NullPointerException.
 */
package com.dalmero.comment.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalmero.comment.AppContextHolder;

/**
 * The SDK's key-value store (SharedPreferences of the application). comment.storage.AppPreferences is this one
 * under that package's name, on the same store.
 */
public class AppPreferences {
    private static final String NAME = "game_sdk_prefs";
    private static final AppPreferences instance = new AppPreferences();

    protected AppPreferences() {
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContextHolder.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** Stores a String, Boolean, Integer, Long or Float value (null removes the key). */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, such as Double or a custom object, is stored as its toString text
            // and can only be read back as a String.
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory map at once and writes to disk in the background, so later
        // reads in the same process see the value immediately.
        editor.apply();
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defValue, Class<T> type) {
        SharedPreferences prefs = prefs();
        // Checking contains first means defValue is returned only for absent keys. The zero
        // defaults in the getters below never reach the caller.
        if (!prefs.contains(key)) {
            return defValue;
        }
        Object value;
        if (type == Boolean.class) {
            value = prefs.getBoolean(key, false);
        } else if (type == Integer.class) {
            value = prefs.getInt(key, 0);
        } else if (type == Long.class) {
            value = prefs.getLong(key, 0L);
        } else if (type == Float.class) {
            value = prefs.getFloat(key, 0f);
        } else {
            value = prefs.getString(key, null);
        }
        // If the stored type differs from type, the typed getter above throws ClassCastException.
        // For example, asking Integer.class for a key saved as a Long fails inside getInt.
        return (T) value;
    }
}
