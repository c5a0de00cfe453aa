/*
 * Decodes raw bytes in two stages. ParsePayloadTask first parses them with the shared
 * PayloadParser into a Payload, whose compressed flag then decides whether DecompressTask has to
 * run. Each stage's outcome is matched as a Success or Failure snapshot, and a Failure from
 * parsing skips the second stage entirely.
 */
package app.device;

import kotlin.NoWhenBranchMatchedException;
import kotlin.NotImplementedError;

public final class ByteTransform implements ByteConverter {
    public final PayloadParser parser = new PayloadParser();
    public final Decompressor decompressor;

    public ByteTransform(Decompressor decompressor) {
        this.decompressor = decompressor;
    }

    @Override
    public byte[] decode(byte[] bytes) {
        // The parse runs through SafeCall.of and the result is flattened, so decodeResult is
        // matched as a single Success or Failure.
        BaseSnapshot decodeResult = SnapshotFlattener.flatten(SafeCall.of(new ParsePayloadTask(bytes, this.parser)));
        BaseSnapshot resolved;
        if (decodeResult instanceof Success) {
            Payload payload = (Payload) ((Success) decodeResult).value;
            // Only compressed payloads are unpacked; others pass through as they are
            resolved = !payload.compressed
                    ? new Success(payload.bytes)
                    : SafeCall.of(new DecompressTask(payload.bytes));
        }
         else {
            if (!(decodeResult instanceof Failure)) {
                throw new NoWhenBranchMatchedException();
            }
            resolved = decodeResult;
        }
        if (resolved instanceof Success) {
            return (byte[]) ((Success) resolved).value;
        }
        if (resolved instanceof Failure) {
            // A Failure from either stage becomes an empty array, which looks the same as a
            // payload that genuinely held no bytes.
            return new byte[0];
        }
        throw new NoWhenBranchMatchedException();
    }

    @Override
    public byte[] encode(byte[] bytes) {
        throw new NotImplementedError();
    }
}
