/*
 * Stand-in for the game's native code behind CyroliaSDKHelper: records the verification result.
 */
package hk.com.cyrolia;

import net.wrightflyer.shoumetsu.standin.NativeCalls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CyroliaSDKHelper.class, isInAndroidSdk = false)
public class ShadowCyroliaSDKHelper {
    @Implementation
    protected static void nativeVerifyInAppPaymentCallback(boolean value) {
        NativeCalls.record("nativeVerifyInAppPaymentCallback(" + value + ")");
    }
}
