package app.model;

/** The read gave a body that could not be used. */
public final class InvalidDataError extends ReadError {
    public InvalidDataError(String message, Throwable cause) {
        super(message, cause);
    }
}
