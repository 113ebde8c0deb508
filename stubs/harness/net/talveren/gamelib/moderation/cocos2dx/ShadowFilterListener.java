/*
 * Stand-in for the game's native code behind FilterListener: records each call.
 */
package net.talveren.gamelib.moderation.cocos2dx;

import net.wrightflyer.shoumetsu.standin.NativeCalls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = FilterListener.class, isInAndroidSdk = false)
public class ShadowFilterListener {
	@Implementation
	protected void nativeOnCompleted(int result) {
		NativeCalls.record("FilterListener.nativeOnCompleted(" + result + ")");
	}
}
