/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda14 extends FieldKey {
    public static final ZeroArityLambda14 INSTANCE = new ZeroArityLambda14();

    public ZeroArityLambda14() {
        super(0);
    }
}
