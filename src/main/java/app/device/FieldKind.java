/*
 * Abstract base whose int constructor ignores its arguments and delegates to the no-argument one.
 */
package app.device;

public abstract class FieldKind {
    public FieldKind(int i, int j) {
        this();
    }

    public FieldKind() {}
}
