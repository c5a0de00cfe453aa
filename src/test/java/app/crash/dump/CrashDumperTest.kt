/*
 * Installs CrashDumper twice over a recording handler, then checks two things about one uncaught
 * exception: the earlier handler gets it exactly once, and CrashHub logs it as a single
 * CrashReport.
 */
package app.crash.dump

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CrashDumperTest {
    @Test
    fun recordsUncaughtExceptionOnceAndHandsItOn() {
        val original = Thread.getDefaultUncaughtExceptionHandler()
        val handedOn = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn.add(e) }
        try {
            CrashDumper.start()
            CrashDumper.start()
            val error = RuntimeException("uncaught")
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), error)
            assertEquals(listOf(error), handedOn)
            val sent = ShadowLog.getLogsForTag("CrashHub").filter { it.throwable === error }
            assertEquals(listOf("CrashReport"), sent.map { it.msg })
        } finally {
            // Puts back the handler that was there before, so later tests see neither the recorder
            // nor CrashDumper.
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
    }
}
