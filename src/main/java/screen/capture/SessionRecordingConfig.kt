/*
 * Holds mutable session recording options. The debouncerDelayMs parameter is not stored as a
 * property and only feeds throttleDelayMs.
 */
package screen.capture

import kotlin.jvm.JvmOverloads

/**
 * Configuration for session recording.
 *
 * A [debouncerDelayMs] other than the default of 1000 ms replaces [throttleDelayMs].
 */
public class SessionRecordingConfig @JvmOverloads constructor(
    public var maskAllTextInputs: Boolean = true,
    public var maskAllImages: Boolean = true,
    public var captureLogcat: Boolean = true,
    public val drawableConverter: DrawableConverter? = null,
    public var screenshot: Boolean = false,
    debouncerDelayMs: Long = 1000L,
    public var throttleDelayMs: Long = 1000L,
) {
    init {
        // Only a non-default value overrides. Passing 500 sets throttleDelayMs to 500 even if 2000
        // was passed, while 1000 keeps the throttleDelayMs that was passed.
        if (debouncerDelayMs != 1000L) {
            this.throttleDelayMs = debouncerDelayMs
        }
    }
}
