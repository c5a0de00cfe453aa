/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda10 extends FieldKey {
    public static final ZeroArityLambda10 INSTANCE = new ZeroArityLambda10();

    public ZeroArityLambda10() {
        super(0);
    }
}
