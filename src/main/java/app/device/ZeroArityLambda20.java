/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda20 extends FieldKey {
    public static final ZeroArityLambda20 INSTANCE = new ZeroArityLambda20();

    public ZeroArityLambda20() {
        super(0);
    }
}
