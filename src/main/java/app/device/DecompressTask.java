/*
 * Unpacks gzip-compressed bytes.
 */
package app.device;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

/**
 * Answers a raw Object so SafeCall.of can wrap the unpacked bytes in a Success, or a thrown
 * IOException in a Failure.
 */
public final class DecompressTask implements Callable {
    public final byte[] bytes;

    public DecompressTask(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public Object call() throws IOException {
        // A body that is not gzip, or is cut short, throws IOException; the stream is closed
        // either way.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            return in.readAllBytes();
        }
    }
}
