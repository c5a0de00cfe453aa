/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda26 extends FieldKey {
    public static final ZeroArityLambda26 INSTANCE = new ZeroArityLambda26();

    public ZeroArityLambda26() {
        super(0);
    }
}
