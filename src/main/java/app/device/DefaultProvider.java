/*
 * Shared stateless ProviderBase instance; the 0 only reaches ProviderBase's no-argument
 * constructor.
 */
package app.device;

public final class DefaultProvider extends ProviderBase {
    public static final DefaultProvider INSTANCE = new DefaultProvider();

    public DefaultProvider() {
        super(0);
    }
}
