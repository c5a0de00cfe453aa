/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda4 extends FieldKey {
    public static final ZeroArityLambda4 INSTANCE = new ZeroArityLambda4();

    public ZeroArityLambda4() {
        super(0);
    }
}
