/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda43 extends FieldKey {
    public static final ZeroArityLambda43 INSTANCE = new ZeroArityLambda43();

    public ZeroArityLambda43() {
        super(0);
    }
}
