/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda27 extends FieldKey {
    public static final ZeroArityLambda27 INSTANCE = new ZeroArityLambda27();

    public ZeroArityLambda27() {
        super(0);
    }
}
