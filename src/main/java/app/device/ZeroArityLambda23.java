/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda23 extends FieldKey {
    public static final ZeroArityLambda23 INSTANCE = new ZeroArityLambda23();

    public ZeroArityLambda23() {
        super(0);
    }
}
