/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda25 extends FieldKey {
    public static final ZeroArityLambda25 INSTANCE = new ZeroArityLambda25();

    public ZeroArityLambda25() {
        super(0);
    }
}
