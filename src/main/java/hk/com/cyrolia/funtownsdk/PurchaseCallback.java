/*
 * Receives whether a purchase went through and the server's ViapResult for it.
 */
package hk.com.cyrolia.funtownsdk;

public interface PurchaseCallback {
    void onComplete(boolean purchaseSuccessful, ViapResult viapResult);
}
