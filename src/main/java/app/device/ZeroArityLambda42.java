/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda42 extends FieldKey {
    public static final ZeroArityLambda42 INSTANCE = new ZeroArityLambda42();

    public ZeroArityLambda42() {
        super(0);
    }
}
