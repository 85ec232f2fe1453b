/*
 * Holds key/value settings in a static in-process map and mirrors changes to other apps by
 * broadcast. setValue stores through storeValue and broadcasts only when the stored value actually
 * changed. getValue and dumpValues read the same map. Seven reserved identity and host keys are
 * never stored, and reading them always returns the caller's default.
 */
package com.brasano.webview.device;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SettingsStore {
    public static boolean enabled = true;
    public static boolean ready = false;
    private static final Map<String, String> values = new HashMap<>();

    public static String getValue(String key, String value) {
        if (isCustomKey(key) && values.containsKey(key)) {
            value = values.get(key);
        }
        return value;
    }

    public static String dumpValues() {
        String str = "";
        Set<String> keys = values.keySet();
        if (keys.size() > 0) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                String mapKey = entry.getKey();
                // Each entry is written as "key=value; " in the map's unspecified iteration order;
                // an empty map gives an empty string.
                str = str + mapKey + "=" + getValue(mapKey, "no_value") + "; ";
            }
        }
        return str;
    }

    private static boolean isCustomKey(String key) {
        return !key.equals("GUID") &&
                !key.equals("DeviceGUID") &&
                !key.equals("HOSTNAME_PRIMARY") &&
                !key.equals("HOSTNAME_SECONDARY") &&
                !key.equals("LAUNCHER_TYPE") &&
                !key.equals("HOME_TV_APP") &&
                !key.equals("packageName");
    }

    public static boolean storeValue(String key, String newValue) {
        if (isCustomKey(key)) {
            String oldValue = values.containsKey(key) ? values.get(key) : "no_value";
            // An equal value returns false, so setValue sends no duplicate broadcast. A stored
            // literal "no_value" counts as absent, so storing it again still returns true.
            if (!oldValue.equals("no_value") && oldValue.equals(newValue)) {
                return false;
            }
            values.put(key, newValue);
            return true;
        }
        return false;
    }

    public static void setValue(String key, String value) {
        if (storeValue(key, value)) {
            try {
                Context context = DeviceInfo.getContext();
                Intent intent = new Intent();
                intent.setAction("bg.brasano.settings.SET_KEY_VALUE");
                intent.putExtra("packageName", "bg.brasano.*");
                intent.putExtra("set_key_value", "on");
                intent.putExtra("key_name", key);
                intent.putExtra("key_value", value);
                // A failed broadcast is printed and swallowed, and the map keeps the new value
                // either way.
                DeviceInfo.sendBroadcastSafely(context, intent, "bg.brasano.rc.settings");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
