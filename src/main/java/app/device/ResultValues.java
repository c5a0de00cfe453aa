/*
 * Unwraps a BaseSnapshot that must be either Success or Failure. Success yields its value, while
 * Failure yields the caller's fallback in unwrapOr and null in unwrapValue. Any other subtype, and
 * also a null argument because instanceof fails on it, throws NoWhenBranchMatchedException.
 */
package app.device;

import kotlin.NoWhenBranchMatchedException;

public abstract class ResultValues {
    public static final Object unwrapOr(BaseSnapshot result, Object fallback) {
        if (result instanceof Success) {
            return ((Success) result).value;
        }
        if (result instanceof Failure) {
            return fallback;
        }
        throw new NoWhenBranchMatchedException();
    }

    public static final Object unwrapValue(BaseSnapshot result) {
        if (result instanceof Success) {
            return ((Success) result).value;
        }
        if (result instanceof Failure) {
            return null;
        }
        throw new NoWhenBranchMatchedException();
    }
}
