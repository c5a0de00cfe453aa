/*
 * Abstract base whose int constructor ignores its argument and delegates to the no-argument one.
 */
package app.device;

public abstract class StateBase {
    public StateBase(int i) {
        this();
    }

    public StateBase() {}
}
