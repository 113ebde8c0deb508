/*
 * Stand-in for the Facebook SDK's FacebookSdk: it remembers that it was initialised and logs it.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    private static boolean initialized = false;

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * This only sets the flag; the real call also starts the SDK's setup.
     */
    public static void sdkInitialize(Context context) {
        initialized = true;
        Log.i("FacebookSdk", "initialized for " + context.getPackageName());
    }
}
