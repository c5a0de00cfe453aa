/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda46 extends FieldKey {
    public static final ZeroArityLambda46 INSTANCE = new ZeroArityLambda46();

    public ZeroArityLambda46() {
        super(0);
    }
}
