/*
 * Parses bytes into a Payload snapshot with the given parser.
 */
package app.device;

import java.util.concurrent.Callable;

public final class ParsePayloadTask implements Callable {
    public final byte[] bytes;
    public final PayloadParser parser;

    public ParsePayloadTask(byte[] bytes, PayloadParser parser) {
        this.bytes = bytes;
        this.parser = parser;
    }

    @Override
    public Object call() {
        return parser.parse(bytes);
    }
}
