package app.model;

/** The read gave no body. */
public final class NoDataError extends ReadError {
    public NoDataError(String message) {
        super(message, null);
    }
}
