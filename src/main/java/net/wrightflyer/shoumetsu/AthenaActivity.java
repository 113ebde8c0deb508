package net.wrightflyer.shoumetsu;

import android.content.Intent;
import android.os.Bundle;

import hk.com.cyrolia.funtownsdk.SdkManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: the engine runs in it, and it starts the publisher's SDK.
 */
public class AthenaActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK starts only after the engine's own setup, with this activity as its context.
        SdkManager.getInstance().init(this, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded. The SDK's handlers pick out purchases themselves.
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
