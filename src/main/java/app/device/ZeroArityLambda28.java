/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda28 extends FieldKey {
    public static final ZeroArityLambda28 INSTANCE = new ZeroArityLambda28();

    public ZeroArityLambda28() {
        super(0);
    }
}
