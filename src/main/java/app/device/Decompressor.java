package app.device;

/** Source of decompression handed to ByteTransform. */
public interface Decompressor {
}
