/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda6 extends FieldKey {
    public static final ZeroArityLambda6 INSTANCE = new ZeroArityLambda6();

    public ZeroArityLambda6() {
        super(0);
    }
}
