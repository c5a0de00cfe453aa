/*
 * Stateless SourceBase subclass with one shared INSTANCE, built through the superclass's int
 * constructor.
 */
package app.device;

public final class DefaultSource extends SourceBase {
    public static final DefaultSource INSTANCE = new DefaultSource();

    public DefaultSource() {
        super(0);
    }
}
