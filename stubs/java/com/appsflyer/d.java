/*
 * Stand-in for the AppsFlyer SDK's tracker (obfuscated as com.appsflyer.d): it logs each event
 * with its values and their types instead of sending them.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class d {
    private static final d INSTANCE = new d();

    public static d a() {
        return INSTANCE;
    }

    public void a(Context context, String eventName, Map<String, Object> values) {
        StringBuilder entry = new StringBuilder(eventName);
        for (Map.Entry<String, Object> value : values.entrySet()) {
            Object v = value.getValue();
            entry.append(' ').append(value.getKey()).append('=').append(v)
                    .append(" (").append(v == null ? "null" : v.getClass().getSimpleName()).append(')');
        }
        Log.i("AppsFlyer", entry.toString());
    }
}
