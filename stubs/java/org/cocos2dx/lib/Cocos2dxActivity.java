/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (the engine is not part of this project):
 * an Activity that keeps the running activity as the static context the game's helpers use.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }
}
