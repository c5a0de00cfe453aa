/*
 * Shared stateless ProviderBase instance; the 0 only reaches ProviderBase's no-argument
 * constructor.
 */
package app.device;

public final class NullProvider extends ProviderBase
{
    public static final NullProvider INSTANCE = new NullProvider();

    public NullProvider()
    {
        super(0);
    }
}
