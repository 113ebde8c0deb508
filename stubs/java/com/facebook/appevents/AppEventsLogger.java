/*
 * Stand-in for the Facebook SDK's AppEventsLogger: activation is logged, nothing is sent.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    /**
     * This sends nothing, unlike the real logger's activation event.
     */
    public static void activateApp(Context context) {
        Log.i("FacebookSdk", "app activated: " + context.getPackageName());
    }
}
