package app.error;

/**
 * A response that lacks a required item.
 */
public class ResponseFormatException extends Exception {
    public ResponseFormatException(String message) {
        super(message);
    }
}
