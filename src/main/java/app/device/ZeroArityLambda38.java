/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda38 extends FieldKey {
    public static final ZeroArityLambda38 INSTANCE = new ZeroArityLambda38();

    public ZeroArityLambda38() {
        super(0);
    }
}
