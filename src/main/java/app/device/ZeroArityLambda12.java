/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda12 extends FieldKey {
    public static final ZeroArityLambda12 INSTANCE = new ZeroArityLambda12();

    public ZeroArityLambda12() {
        super(0);
    }
}
