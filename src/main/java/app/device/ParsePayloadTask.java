/*
 * Parses bytes into a Payload snapshot with the given parser.
 */
package app.device;

import java.util.concurrent.Callable;

public final class ParsePayloadTask implements Callable {
    public final byte[] bytes;
    public final PayloadParser codec;

    public ParsePayloadTask(byte[] bytes, PayloadParser codec) {
        this.bytes = bytes;
        this.codec = codec;
    }

    @Override
    public Object call() {
        return codec.parse(bytes);
    }
}
