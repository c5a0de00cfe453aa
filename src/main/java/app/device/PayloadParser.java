/*
 * Reads a payload: one flag byte (0 plain, 1 compressed) followed by the body. Anything else gives
 * a Failure.
 */
package app.device;

import java.util.Arrays;

public final class PayloadParser {
    public BaseSnapshot parse(byte[] bytes) {
        if (bytes.length == 0 || bytes[0] > 1 || bytes[0] < 0) {
            return new Failure(new IllegalArgumentException("no payload flag"));
        }
        return new Success(new Payload(Arrays.copyOfRange(bytes, 1, bytes.length), bytes[0] == 1));
    }
}
