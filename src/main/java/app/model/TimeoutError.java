/*
 * The read gave no body and its deadline has passed.
 */
package app.model;

public final class TimeoutError extends ReadError {
    public TimeoutError() {
        super(null, null);
    }
}
