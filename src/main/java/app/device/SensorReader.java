/*
 * Performs one sensor read and classifies the outcome as either a Success holding ParsedData or a
 * Failure holding a ReadError. It takes the start time and an optional deadline from Clock,
 * fetches raw bytes from the source, and hands them to ResponseParser. A failed read is then
 * checked once more against the clock, but only when the failure was a NoDataError.
 */
package app.device;

import app.model.InvalidDataError;
import app.model.NoDataError;
import app.model.ParsedData;
import app.model.ReadError;
import app.model.TimeoutError;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SensorReader {
    public final JsonRequestClient source;
    public final boolean enabled;
    public SensorReader(JsonRequestClient source, boolean enabled) {
        this.source = source;
        this.enabled = enabled;
    }

    public final BaseSnapshot readSensor(HttpJsonRequest request, Integer timeoutOverride, Function0<Unit> doAfterPack, Function0<Unit> doAfterSend) {
        Long startTime = Clock.now();
        Long remaining = null;
        Long timeout = timeoutOverride != null ? Long.valueOf(timeoutOverride.intValue()) : null;
        // A deadline exists only when both the clock reading and the override are non-null; for
        // example, a start of 1000 with an override of 500 gives 1500.
        Long deadline = startTime != null && timeout != null ? Long.valueOf(timeout.longValue() + startTime.longValue()) : null;

        ByteHolder holder = source.fetch(request, timeoutOverride, timeoutOverride, doAfterPack, doAfterSend);
        byte[] bytes = holder.bytes;
        ResponseParser parser = new ResponseParser(bytes, enabled, new ParserConfig());
        BaseSnapshot base;
        if (bytes == null) {
            base = new Failure(new NoDataError(null));
        } else {
            ReadError parseError = parser.error;
            ParsedData data = parser.data;
            // Null bytes fail as NoDataError before the parser is consulted; otherwise the read
            // succeeds only when the parser reported no error and did produce data.
            if (parseError == null && data != null) {
                base = new Success(data);
            } else {
                // When the parser reported no error but also produced no data, the read still
                // fails, this time as an InvalidDataError.
                ReadError throwable = parseError == null ? new InvalidDataError(null, null) : parseError;
                base = new Failure(throwable);
            }
        }

        if (!(base instanceof Success)) {
            if (!(base instanceof Failure)) {
                throw new NoWhenBranchMatchedException();
            }
            ReadError error = (ReadError) ((Failure) base).error;
            // A missing response after the deadline has passed counts as a timeout
            if (error instanceof NoDataError) {
                if (deadline != null) {
                    long deadlineValue = deadline.longValue();
                    Long now = Clock.now();
                    if (now != null) {
                        remaining = deadlineValue - now.longValue();
                    }
                }
                // With a deadline of 1500 and now at 1600, remaining is -100 and the error becomes
                // TimeoutError. A remaining of exactly 0, no deadline, or a null clock reading all
                // leave NoDataError in place, and every other error passes through unchanged into
                // the new Failure.
                if (remaining != null && remaining.longValue() < 0L) {
                    error = new TimeoutError();
                }
            }
            base = new Failure(error);
        }

        return base;

    }
}
