package errors;

/**
 * A failed update request with its error code (-9: the app store's update service is missing).
 */
public final class UpdateException extends Exception {
    public final int errorCode;

    public UpdateException(int errorCode) {
        // The message repeats the code, e.g. "Update error -9".
        super("Update error " + errorCode);
        this.errorCode = errorCode;
    }
}
