/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda24 extends FieldKey {
    public static final ZeroArityLambda24 INSTANCE = new ZeroArityLambda24();

    public ZeroArityLambda24() {
        super(0);
    }
}
