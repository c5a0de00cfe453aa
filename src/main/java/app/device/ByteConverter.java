package app.device;

/** Converts bytes both ways. */
public interface ByteConverter {
    byte[] decode(byte[] bytes);

    byte[] encode(byte[] bytes);
}
