/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda21 extends FieldKey {
    public static final ZeroArityLambda21 INSTANCE = new ZeroArityLambda21();

    public ZeroArityLambda21() {
        super(0);
    }
}
