/*
 * Milliseconds since boot, or null when the clock can't be read.
 */
package app.device

import android.os.SystemClock

internal fun elapsedRealtime(): Long? = runCatching { SystemClock.elapsedRealtime() }.getOrNull()
