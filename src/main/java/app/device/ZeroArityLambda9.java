/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda9 extends FieldKey {
    public static final ZeroArityLambda9 INSTANCE = new ZeroArityLambda9();

    public ZeroArityLambda9() {
        super(0);
    }
}
