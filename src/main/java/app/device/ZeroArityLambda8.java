/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda8 extends FieldKey {
    public static final ZeroArityLambda8 INSTANCE = new ZeroArityLambda8();

    public ZeroArityLambda8() {
        super(0);
    }
}
