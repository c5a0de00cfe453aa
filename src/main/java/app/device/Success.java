/*
 * A BaseSnapshot holding the value of a call that succeeded.
 */
package app.device;

public final class Success extends BaseSnapshot {
    public final Object value;

    public Success(Object value) {
        this.value = value;
    }
}
