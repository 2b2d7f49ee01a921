package app.async;

/**
 * Receives either a string result or an error message.
 */
public interface ResultCallback {
    void onResult(String value);

    /**
     * Errors arrive as a message string, not as an exception.
     */
    void onError(String message);
}
