/*
 * Stand-in for the game's native code behind QueryKeywordListListener: records each call.
 */
package net.talveren.gamelib.moderation.cocos2dx;

import net.wrightflyer.shoumetsu.standin.NativeCalls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Both callbacks just add a line to NativeCalls; nothing reaches native code.
 */
@Implements(value = QueryKeywordListListener.class, isInAndroidSdk = false)
public class ShadowQueryKeywordListListener {
	@Implementation
	protected void nativeOnSuccess() {
		NativeCalls.record("QueryKeywordListListener.nativeOnSuccess()");
	}

	@Implementation
	protected void nativeOnFailure(int errorCode, String errorMessage) {
		NativeCalls.record("QueryKeywordListListener.nativeOnFailure(" + errorCode + ", " + errorMessage + ")");
	}
}
