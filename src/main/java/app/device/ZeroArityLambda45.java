/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda45 extends FieldKey {
    public static final ZeroArityLambda45 INSTANCE = new ZeroArityLambda45();

    public ZeroArityLambda45() {
        super(0);
    }
}
