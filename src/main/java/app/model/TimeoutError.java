package app.model;

/** The read gave no body and its deadline has passed. */
public final class TimeoutError extends ReadError {
    public TimeoutError() {
        super(null, null);
    }
}
