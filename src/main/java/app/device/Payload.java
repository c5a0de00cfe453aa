/*
 * Body of a parsed payload and whether it is compressed.
 */
package app.device;

public final class Payload {
    public final byte[] bytes;
    public final boolean compressed;

    public Payload(byte[] bytes, boolean compressed) {
        this.bytes = bytes;
        this.compressed = compressed;
    }
}
