/*
 * Receives only whether a registration attempt succeeded.
 */
package hk.com.cyrolia.funtownsdk;

public interface RegisterCallback {
    void onResult(boolean success);
}
