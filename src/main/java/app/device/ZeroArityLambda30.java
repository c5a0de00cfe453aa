/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda30 extends FieldKey {
    public static final ZeroArityLambda30 INSTANCE = new ZeroArityLambda30();

    public ZeroArityLambda30() {
        super(0);
    }
}
