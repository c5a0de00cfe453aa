/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda16 extends FieldKey {
    public static final ZeroArityLambda16 INSTANCE = new ZeroArityLambda16();

    public ZeroArityLambda16() {
        super(0);
    }
}
