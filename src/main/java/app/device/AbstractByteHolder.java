/*
 * Abstract ByteHolder subtype that adds nothing; its constructor forwards the array to ByteHolder.
 */
package app.device;

public abstract class AbstractByteHolder extends ByteHolder
{
    public AbstractByteHolder(final byte[] bytes)
    {
        super(bytes);
    }
}
