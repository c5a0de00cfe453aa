/*
 * A BaseSnapshot holding the error of a call that failed.
 */
package app.device;

public final class Failure extends BaseSnapshot {
    public final Throwable error;

    public Failure(Throwable error) {
        this.error = error;
    }
}
