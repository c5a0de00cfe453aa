/*
 * Stateless FilterBase subclass with one shared INSTANCE, built through the superclass's int
 * constructor.
 */
package app.device;

public final class DefaultFilter extends FilterBase {
    public static final DefaultFilter INSTANCE = new DefaultFilter();

    public DefaultFilter() {
        super(0);
    }
}
