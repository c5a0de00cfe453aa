/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda39 extends FieldKey {
    public static final ZeroArityLambda39 INSTANCE = new ZeroArityLambda39();

    public ZeroArityLambda39() {
        super(0);
    }
}
