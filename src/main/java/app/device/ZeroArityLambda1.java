/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda1 extends FieldKey {
    public static final ZeroArityLambda1 INSTANCE = new ZeroArityLambda1();

    public ZeroArityLambda1() {
        super(0);
    }
}
