/*
 * Passes the integer filtering result to native code by queuing it on the Cocos2d-x GL thread, so
 * the native callback runs there rather than on the caller's thread.
 */
package net.talveren.gamelib.moderation.cocos2dx;

import net.talveren.gamelib.moderation.FilteringResultListener;

import org.cocos2dx.lib.Cocos2dxHelper;

public class FilterListener implements FilteringResultListener{
	
	@Override
	public void onCompleted(final int result) {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnCompleted(result);
			}
		});
	}
	
	private native void nativeOnCompleted(int result);
	
}
