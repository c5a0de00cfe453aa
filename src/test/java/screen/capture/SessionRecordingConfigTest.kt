/*
 * Checks that a debouncer delay of 500 ms replaces throttleDelayMs, that one of 1000 ms keeps the
 * 2000 ms throttle, and that the no-capture semantics key is named "ph-no-capture".
 */
package screen.capture

import androidx.compose.ui.semantics.SemanticsPropertyKey
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionRecordingConfigTest {
    @Test
    fun debouncerOtherThanDefaultReplacesThrottle() {
        assertEquals(500L, SessionRecordingConfig(debouncerDelayMs = 500, throttleDelayMs = 2000).throttleDelayMs)
        assertEquals(2000L, SessionRecordingConfig(debouncerDelayMs = 1000, throttleDelayMs = 2000).throttleDelayMs)
        val key: SemanticsPropertyKey<Boolean> = PrivacyKeys.noCaptureKey
        assertEquals("ph-no-capture", key.name)
    }
}
