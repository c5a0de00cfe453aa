/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda37 extends FieldKey {
    public static final ZeroArityLambda37 INSTANCE = new ZeroArityLambda37();

    public ZeroArityLambda37() {
        super(0);
    }
}
