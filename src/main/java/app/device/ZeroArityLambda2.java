/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda2 extends FieldKey {
    public static final ZeroArityLambda2 INSTANCE = new ZeroArityLambda2();

    public ZeroArityLambda2() {
        super(0);
    }
}
