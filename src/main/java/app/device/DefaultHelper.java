/*
 * Stateless BaseHelper subclass with one shared INSTANCE, built through the superclass's int
 * constructor.
 */
package app.device;

public final class DefaultHelper extends BaseHelper {
    public static final DefaultHelper INSTANCE = new DefaultHelper();

    public DefaultHelper() {
        super(0);
    }
}
