/*
 * Receives only whether an SDK request succeeded; FTUserInfoActivity passes one to
 * refreshBindings.
 */
package hk.com.cyrolia.funtownsdk;

public interface AuthCallback {
    void onResult(boolean success);
}
