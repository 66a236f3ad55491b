/*
 * Returns a per-device id that is derived once, stored in private SharedPreferences and read back
 * on every later call, across runs as well.
 */
package com.lib.commonlib.uuid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 设备的 UUID：由 Android ID 生成（没有时随机），第一次生成后保存，之后不变
 */
public class UUIDGenerator {
    private static final String PREFS = "commonlib_uuid";
    private static final String KEY = "uuid";

    /**
     * Synchronized so two concurrent first calls cannot each derive and store a different random
     * id.
     */
    public static synchronized String getUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY, null);
        if (uuid == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A non-empty Android ID yields a name-based UUID, so the same ID reproduces the same
            // value even if the preference is cleared; otherwise a random UUID is kept.
            uuid = (androidId == null || androidId.isEmpty() ? UUID.randomUUID()
                    : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8))).toString();
            prefs.edit().putString(KEY, uuid).apply();
        }
        return uuid;
    }
}
