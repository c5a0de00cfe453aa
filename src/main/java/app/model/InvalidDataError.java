/*
 * The read gave a body that could not be used.
 */
package app.model;

public final class InvalidDataError extends ReadError {
    public InvalidDataError(String message, Throwable cause) {
        super(message, cause);
    }
}
