/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda34 extends FieldKey {
    public static final ZeroArityLambda34 INSTANCE = new ZeroArityLambda34();

    public ZeroArityLambda34() {
        super(0);
    }
}
