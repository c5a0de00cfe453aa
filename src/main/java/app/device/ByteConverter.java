/*
 * Converts bytes both ways.
 */
package app.device;

public interface ByteConverter {
    byte[] decode(byte[] bytes);

    byte[] encode(byte[] bytes);
}
