/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda19 extends FieldKey {
    public static final ZeroArityLambda19 INSTANCE = new ZeroArityLambda19();

    public ZeroArityLambda19() {
        super(0);
    }
}
