/*
 * Checks that the ANR watcher logs nothing while the main looper keeps being drained, and logs
 * exactly one report, carrying this test's stack, once the main thread sits blocked past the 500
 * ms threshold.
 */
package app.anr

import android.os.Looper.getMainLooper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnrDetectorTest {
    // Reports of this test's watcher only (an app start in the same sandbox may run another one).
    private fun reports() = ShadowLog.getLogsForTag("CrashHub")
        .filter { it.msg == "AnrReport" && it.throwable.message!!.contains(" 500 ms") }

    @Test
    fun reportsMainThreadBlockedPastThresholdOnly() {
        // Clears the private started flag by reflection, so start really launches a watcher even
        // if an earlier test in the sandbox already ran one.
        AnrDetector::class.java.getDeclaredField("started").apply { isAccessible = true }.setBoolean(null, false)
        AnrDetector.start(500)
        val end = System.currentTimeMillis() + 1500
        while (System.currentTimeMillis() < end) {
            // Draining the looper every 10 ms keeps the main thread answering, so no report may
            // appear in these 1500 ms.
            shadowOf(getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(0, reports().size)

        Thread.sleep(1500) // the main thread runs nothing meanwhile
        val report = reports().single()
        assertTrue(report.throwable.stackTrace.any { it.className == AnrDetectorTest::class.java.name })
        shadowOf(getMainLooper()).idle()
    }
}
