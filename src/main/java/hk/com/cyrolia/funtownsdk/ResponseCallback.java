package hk.com.cyrolia.funtownsdk;

/**
 * Receives a server answer: the body, or null and a description of the failure.
 */
public interface ResponseCallback {
    /**
     * Check response for null before using it. errorDescription explains the failure then.
     */
    void onResponse(String response, String errorDescription);
}
