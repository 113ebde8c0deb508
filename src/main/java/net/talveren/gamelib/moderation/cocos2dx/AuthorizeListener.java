/*
 * Relays a keyword-filter result with no payload to native code: each callback posts a Runnable to
 * the Cocos2d-x GL thread, and the matching native method runs there.
 */
package net.talveren.gamelib.moderation.cocos2dx;

import net.talveren.gamelib.moderation.KeywordFilterListener;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AuthorizeListener implements KeywordFilterListener<Void>{

	@Override
	public void onSuccess(Void response) {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				nativeOnSuccess();
			}
		});
	}
	
	private native void nativeOnSuccess();
	
	@Override
	public void onError(int errorCode, String errorMessage) {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				// Runs later on the GL thread, not inside the onError call itself.
				nativeOnFailure(errorCode, errorMessage);
			}
		});
	}
	
	private native void nativeOnFailure(int errorCode, String errorMessage);

}
