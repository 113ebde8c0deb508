/*
 * Stand-in for the game's native code behind QueryXuidListener: records each call.
 */
package net.talveren.gamelib.moderation.cocos2dx;

import net.wrightflyer.shoumetsu.standin.NativeCalls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Success records the two ids as text; no native code is called.
 */
@Implements(value = QueryXuidListener.class, isInAndroidSdk = false)
public class ShadowQueryXuidListener {
	@Implementation
	protected void nativeOnSuccess(String userId, String applicationId) {
		NativeCalls.record("QueryXuidListener.nativeOnSuccess(" + userId + ", " + applicationId + ")");
	}

	@Implementation
	protected void nativeOnFailure(int errorCode, String errorMessage) {
		NativeCalls.record("QueryXuidListener.nativeOnFailure(" + errorCode + ", " + errorMessage + ")");
	}
}
