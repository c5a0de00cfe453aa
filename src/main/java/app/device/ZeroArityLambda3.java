/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda3 extends FieldKey {
    public static final ZeroArityLambda3 INSTANCE = new ZeroArityLambda3();

    public ZeroArityLambda3() {
        super(0);
    }
}
