/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda31 extends FieldKey {
    public static final ZeroArityLambda31 INSTANCE = new ZeroArityLambda31();

    public ZeroArityLambda31() {
        super(0);
    }
}
