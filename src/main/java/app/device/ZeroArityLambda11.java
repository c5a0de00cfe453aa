/*
 * Stateless FieldKey subclass with a shared INSTANCE; its getName() supplies TextJsonField's name.
 */
package app.device;

public final class ZeroArityLambda11 extends FieldKey {
    public static final ZeroArityLambda11 INSTANCE = new ZeroArityLambda11();

    public ZeroArityLambda11() {
        super(0);
    }
}
