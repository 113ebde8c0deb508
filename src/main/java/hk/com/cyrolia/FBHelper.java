/*
 * Initializes the Facebook SDK on demand with AthenaActivity's context, then either logs app
 * activation or shows an app-invite dialog.
 */
package hk.com.cyrolia;

import android.app.Activity;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import net.wrightflyer.shoumetsu.AthenaActivity;

public class FBHelper {

    private static void initSDK(){
        if(!FacebookSdk.isInitialized()){
            FacebookSdk.sdkInitialize(AthenaActivity.getContext());
        }
    }

    public static void appActiveCount(){
        initSDK();
        // Checked again so activation is logged only once initialization has taken effect.
        if(FacebookSdk.isInitialized()) {
            AppEventsLogger.activateApp(AthenaActivity.getContext());
        }
    }

    public static void inviteFriend(String url) {
        initSDK();

        // When the invite dialog cannot be shown, the call does nothing.
        if (AppInviteDialog.canShow()){
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(url)
                    .build();
            // The context must be an Activity or this cast fails.
            AppInviteDialog.show((Activity) AthenaActivity.getContext(), content);
        }
    }
}
