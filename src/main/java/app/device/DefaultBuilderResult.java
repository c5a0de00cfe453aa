/*
 * Stateless BaseBuilderResult subclass with one shared INSTANCE, built through the superclass's
 * int constructor.
 */
package app.device;

public final class DefaultBuilderResult extends BaseBuilderResult {
    public static final DefaultBuilderResult INSTANCE = new DefaultBuilderResult();

    public DefaultBuilderResult() {
        super(0);
    }
}
