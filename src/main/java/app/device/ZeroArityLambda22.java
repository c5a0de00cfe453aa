/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda22 extends FieldKey {
    public static final ZeroArityLambda22 INSTANCE = new ZeroArityLambda22();

    public ZeroArityLambda22() {
        super(0);
    }
}
