/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda29 extends FieldKey {
    public static final ZeroArityLambda29 INSTANCE = new ZeroArityLambda29();

    public ZeroArityLambda29() {
        super(0);
    }
}
