/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda44 extends FieldKey {
    public static final ZeroArityLambda44 INSTANCE = new ZeroArityLambda44();

    public ZeroArityLambda44() {
        super(0);
    }
}
