/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda15 extends FieldKey {
    public static final ZeroArityLambda15 INSTANCE = new ZeroArityLambda15();

    public ZeroArityLambda15() {
        super(0);
    }
}
