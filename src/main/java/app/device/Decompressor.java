/*
 * Source of decompression handed to ByteTransform.
 */
package app.device;

public interface Decompressor {
}
