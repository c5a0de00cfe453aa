/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda18 extends FieldKey {
    public static final ZeroArityLambda18 INSTANCE = new ZeroArityLambda18();

    public ZeroArityLambda18() {
        super(0);
    }
}
