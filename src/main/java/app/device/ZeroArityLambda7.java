/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda7 extends FieldKey {
    public static final ZeroArityLambda7 INSTANCE = new ZeroArityLambda7();

    public ZeroArityLambda7() {
        super(0);
    }
}
