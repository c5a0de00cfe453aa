/*
 * Stateless HolderBase subclass with one shared INSTANCE, built through the superclass's int
 * constructor.
 */
package app.device;

public final class NullHolder extends HolderBase {
    public static final NullHolder INSTANCE = new NullHolder();

    public NullHolder() {
        super(0);
    }
}
