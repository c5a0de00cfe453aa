/*
 * Shared Kotlin IntRange from 0 to 15 with both ends inclusive, sixteen values.
 */
package app.device;

import kotlin.ranges.IntRange;

public abstract class RangeHolder {
    public static final IntRange range = new IntRange(0, 15);

    public static IntRange getRange() {
        return range;
    }
}
