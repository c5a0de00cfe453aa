/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda41 extends FieldKey {
    public static final ZeroArityLambda41 INSTANCE = new ZeroArityLambda41();

    public ZeroArityLambda41() {
        super(0);
    }
}
