/*
 * Stand-in for the game's native code behind AuthorizeListener: records each call.
 */
package net.talveren.gamelib.moderation.cocos2dx;

import net.wrightflyer.shoumetsu.standin.NativeCalls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Calls are only recorded in NativeCalls; no native code runs.
 */
@Implements(value = AuthorizeListener.class, isInAndroidSdk = false)
public class ShadowAuthorizeListener {
	@Implementation
	protected void nativeOnSuccess() {
		NativeCalls.record("AuthorizeListener.nativeOnSuccess()");
	}

	@Implementation
	protected void nativeOnFailure(int errorCode, String errorMessage) {
		NativeCalls.record("AuthorizeListener.nativeOnFailure(" + errorCode + ", " + errorMessage + ")");
	}
}
