/*
 * Non-final holder of one byte array reference; SensorReader treats a null array as no data.
 */
package app.device;

public class ByteHolder
{
    public final byte[] bytes;

    public ByteHolder(byte[] bytes)
    {
        this.bytes = bytes;
    }
}
