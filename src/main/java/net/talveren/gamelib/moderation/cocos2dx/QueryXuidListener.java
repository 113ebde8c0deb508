/*
 * Delivers a Xuid query result to native code on the Cocos2d-x GL thread: on success the Xuid's
 * user and application IDs are passed as two strings, on failure the error code and message.
 */
package net.talveren.gamelib.moderation.cocos2dx;

import net.talveren.gamelib.moderation.KeywordFilterListener;
import net.talveren.gamelib.moderation.Xuid;

import org.cocos2dx.lib.Cocos2dxHelper;

public class QueryXuidListener implements KeywordFilterListener<Xuid>{

	@Override
	public void onSuccess(Xuid response) {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				// The getters are called on the GL thread when the Runnable runs, not when
				// onSuccess is called.
				nativeOnSuccess(response.getUserId(), response.getApplicationId());
			}
		});
	}
	
	private native void nativeOnSuccess(String userId, String applicationId);
	
	@Override
	public void onError(int errorCode, String errorMessage) {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				nativeOnFailure(errorCode, errorMessage);
			}
		});
	}
	
	private native void nativeOnFailure(int errorCode, String errorMessage);

}
