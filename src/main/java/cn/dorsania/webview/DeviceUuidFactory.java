/*
 * Keeps one random UUID per installation. The constructor reads it from a private preferences
 * file, or on the first run generates and saves one, then publishes it in a static field that
 * getUuid returns. getUuid returns null until some instance has been constructed in the process.
 */
package cn.dorsania.webview;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * @Title: DeviceUuidFactory
 * @Description: 设备唯一编号，首次生成后保存在SharedPreferences中，重启后不变
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    /**
     * Volatile, so a value written on one thread is seen by getUuid on any other thread.
     */
    private static volatile UUID uuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        // The value is absent only on the first run or after the app data is cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk asynchronously, and the new id is used at once from memory.
            prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
        }
        uuid = UUID.fromString(id);
    }

    public static UUID getUuid() {
        return uuid;
    }
}
