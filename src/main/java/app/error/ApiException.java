package app.error;

/**
 * An error reply of an API, with the server's error code (for example E002) and its message.
 */
public class ApiException extends Exception {
    private final String code;

    public ApiException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }
}
