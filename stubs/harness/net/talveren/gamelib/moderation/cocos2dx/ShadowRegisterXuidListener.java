/*
 * Stand-in for the game's native code behind RegisterXuidListener: records each call.
 */
package net.talveren.gamelib.moderation.cocos2dx;

import net.wrightflyer.shoumetsu.standin.NativeCalls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each callback only logs and records its call; native code never runs.
 */
@Implements(value = RegisterXuidListener.class, isInAndroidSdk = false)
public class ShadowRegisterXuidListener {
	@Implementation
	protected void nativeOnSuccess() {
		NativeCalls.record("RegisterXuidListener.nativeOnSuccess()");
	}

	@Implementation
	protected void nativeOnFailure(int errorCode, String errorMessage) {
		NativeCalls.record("RegisterXuidListener.nativeOnFailure(" + errorCode + ", " + errorMessage + ")");
	}
}
