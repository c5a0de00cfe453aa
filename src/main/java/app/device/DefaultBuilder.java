/*
 * Stateless BaseBuilder subclass with one shared INSTANCE, built through the superclass's int
 * constructor.
 */
package app.device;

public final class DefaultBuilder extends BaseBuilder {
    public static final DefaultBuilder INSTANCE = new DefaultBuilder();

    public DefaultBuilder() {
        super(0);
    }
}
