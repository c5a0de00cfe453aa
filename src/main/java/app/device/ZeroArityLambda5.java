/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda5 extends FieldKey {
    public static final ZeroArityLambda5 INSTANCE = new ZeroArityLambda5();

    public ZeroArityLambda5() {
        super(0);
    }
}
