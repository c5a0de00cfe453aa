/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class ZeroArityLambda13 extends FieldKey {
    public static final ZeroArityLambda13 INSTANCE = new ZeroArityLambda13();

    public ZeroArityLambda13() {
        super(0);
    }
}
