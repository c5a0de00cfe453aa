/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda40 extends FieldKey {
    public static final ZeroArityLambda40 INSTANCE = new ZeroArityLambda40();

    public ZeroArityLambda40() {
        super(0);
    }
}
