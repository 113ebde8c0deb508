/*
 * Receives only whether a login attempt succeeded.
 */
package hk.com.cyrolia.funtownsdk;

public interface LoginCallback {
    void onResult(boolean success);
}
