/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda35 extends FieldKey {
    public static final ZeroArityLambda35 INSTANCE = new ZeroArityLambda35();

    public ZeroArityLambda35() {
        super(0);
    }
}
