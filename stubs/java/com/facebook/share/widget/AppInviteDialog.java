/*
 * Stand-in for the Facebook SDK's AppInviteDialog: it can always show, and showing logs the
 * invite's url.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static boolean canShow() {
        return true;
    }

    /**
     * This only logs; the real dialog shows an invite screen.
     */
    public static void show(Activity activity, AppInviteContent content) {
        Log.i("FacebookSdk", "app invite shown: " + content.getApplinkUrl());
    }
}
