/*
 * The read gave no body.
 */
package app.model;

public final class NoDataError extends ReadError {
    public NoDataError(String message) {
        super(message, null);
    }
}
