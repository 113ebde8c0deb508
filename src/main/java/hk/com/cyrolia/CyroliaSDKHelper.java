/*
 * Exposes the SdkManager singleton through static methods, so callers need no instance. Each
 * method forwards its arguments unchanged, except purchase verification, whose callback result is
 * handed back through a native method.
 */
package hk.com.cyrolia;

import hk.com.cyrolia.funtownsdk.ActivityResultHandler;
import hk.com.cyrolia.funtownsdk.DefaultConnectionAdapter;
import hk.com.cyrolia.funtownsdk.PurchaseCallback;
import hk.com.cyrolia.funtownsdk.SdkManager;
import hk.com.cyrolia.funtownsdk.ViapResult;

public class CyroliaSDKHelper {

    /**
     * Index 0 registers a DefaultConnectionAdapter binding and 1 adds an ActivityResultHandler.
     * Any other index does nothing, so each one is added by its own call.
     */
    public static void addConnectionAdapter(int nidx){
        switch (nidx){
            case 0:
                SdkManager.getInstance().registerBinding(new DefaultConnectionAdapter());
                break;
            case 1:
                SdkManager.getInstance().addActivityResultHandler(new ActivityResultHandler());
                break;
        }
    }

    public static void startSession(String gametype, String server, String character,  boolean sandboxMode, boolean newSession){
        SdkManager.getInstance().startSession(gametype, server, character,  sandboxMode,  newSession);
    }

    /**
     * The SdkManager's logged-in state is what counts as a started session.
     */
    public static boolean isSessionStarted() {
        return SdkManager.getInstance().isLoggedIn();
    }

    public static void openCyroliaUserInfo(){
        SdkManager.getInstance().openUserInfo();
    }

    public static void openCyroliaCustomerEnquiry(){
        SdkManager.getInstance().openCsEnquiry();
    }

    public static void openCyroliaSaleChannel(){
        SdkManager.getInstance().openSaleChannel();
    }

    public static void verifyInAppPayment(String userKey, String productId, String orderId, String receipt) {
        // Only the boolean outcome reaches native code; the ViapResult detail is dropped.
        SdkManager.getInstance().validatePurchase(userKey, productId, orderId, receipt, new PurchaseCallback() {
            @Override
            public void onComplete(boolean result, ViapResult viapResult) {
                CyroliaSDKHelper.nativeVerifyInAppPaymentCallback(result);
            }
        });
    }

    public static void reportInAppPayment(String userKey, String productId, String orderId,  String receipt) {
        // Queues the purchase with SdkManager instead of validating it now;
        // reportInPendingAppPayment later asks SdkManager to retry pending purchases.
        SdkManager.getInstance().queuePurchase(userKey, productId, orderId ,  receipt);
    }

    public static void reportInPendingAppPayment() {
        SdkManager.getInstance().retryPendingPurchases();
    }

    public static void printSDKInfo(){
        SdkManager.getInstance().printVersionName();
    }

    /**
     * Its body must come from a loaded native library; if none provides it, the purchase callback
     * throws UnsatisfiedLinkError.
     */
    public static native void nativeVerifyInAppPaymentCallback(boolean value); // native 宣告
}
