/*
 * Stand-in for AppsFlyer's servers: a Robolectric shadow of the AppsFlyer SDK's tracker that keeps
 * the last event and its values instead of sending them.
 */
package com.appsflyer;

import android.content.Context;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AppsFlyerLibCore.class, isInAndroidSdk = false)
public class ShadowAppsFlyerLibCore {
    public static String lastEventName;
    public static Map<String, Object> lastEventValues;

    @Implementation
    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        lastEventName = eventName;
        lastEventValues = values;
    }
}
