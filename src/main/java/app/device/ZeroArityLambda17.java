/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda17 extends FieldKey {
    public static final ZeroArityLambda17 INSTANCE = new ZeroArityLambda17();

    public ZeroArityLambda17() {
        super(0);
    }
}
