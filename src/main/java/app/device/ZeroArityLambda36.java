/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda36 extends FieldKey {
    public static final ZeroArityLambda36 INSTANCE = new ZeroArityLambda36();

    public ZeroArityLambda36() {
        super(0);
    }
}
