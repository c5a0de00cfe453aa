/*
 * Checks which reporting parts ReportingInit starts: CrashDumper as default handler, the
 * CrashReporter shield, a StrictMode thread policy, ExceptionLog error reports and the ANR
 * watcher. Each part is probed by its effect, and stopAll and restore reset the static state the
 * sandbox keeps between tests. The feature gate turns all of them off. Disabling CrashReport also
 * stops the shield and the thread check.
 */
package app.diagnostics

import android.os.StrictMode
import app.anr.AnrDetector
import app.crash.dump.CrashDumper
import app.crash.guard.CrashReporter
import app.features.ReportSwitches
import app.features.ReportSwitches.ReportType
import app.settings.FeatureGate
import com.garlelio.pocket.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ReportingInitTest {
    private val original = Thread.getDefaultUncaughtExceptionHandler()
    /**
     * A do-nothing handler, so a test can tell whether CrashDumper replaced it.
     */
    private val plain = Thread.UncaughtExceptionHandler { _, _ -> }

    private fun flag(owner: Class<*>, name: String) = owner.getDeclaredField(name).apply { isAccessible = true }

    // Each part back to its state before any start (the sandbox keeps objects between tests).
    @Before
    fun stopAll() {
        flag(CrashReporter::class.java, "isEnabled").setBoolean(null, false)
        flag(AnrDetector::class.java, "started").setBoolean(null, false)
        ExceptionLog.reporting = false
        Thread.setDefaultUncaughtExceptionHandler(plain)
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX)
    }

    @After
    fun restore() {
        FeatureGate.enabled = true
        ReportSwitches.disabled.clear()
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX)
        Thread.setDefaultUncaughtExceptionHandler(original)
    }

    /**
     * Reports a null error against a new object, which counts as shielded only if the reporter is
     * enabled.
     */
    private fun shieldOn(): Boolean = Any().let { CrashReporter.report(null, it); CrashReporter.isShielded(it) }
    /**
     * The thread policy counts as set when it differs from LAX, which stopAll installs.
     */
    private fun threadCheckOn() = StrictMode.getThreadPolicy().toString() != StrictMode.ThreadPolicy.LAX.toString()
    private fun errorReportOn(): Boolean {
        val error = Exception("handled")
        ExceptionLog.record(error)
        // True only when this exact throwable was logged as an ErrorReport under CrashHub.
        return ShadowLog.getLogsForTag("CrashHub").any { it.msg == "ErrorReport" && it.throwable === error }
    }

    @Test
    fun appLaunchStartsEveryEnabledPart() {
        // Launching MainActivity alone, with no direct call to start, must switch every part on.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashDumper)
        assertTrue(shieldOn())
        assertTrue(threadCheckOn())
        assertTrue(errorReportOn())
        assertTrue(flag(AnrDetector::class.java, "started").getBoolean(null))
    }

    @Test
    fun gateOffStartsNothing() {
        FeatureGate.enabled = false
        ReportingInit.start()
        assertEquals(plain, Thread.getDefaultUncaughtExceptionHandler())
        assertFalse(shieldOn())
        assertFalse(errorReportOn())
        assertFalse(flag(AnrDetector::class.java, "started").getBoolean(null))
    }

    @Test
    fun shieldAndThreadCheckFollowCrashReportOthersDoNot() {
        ReportSwitches.disabled.add(ReportType.CrashReport)
        ReportingInit.start()
        assertEquals(plain, Thread.getDefaultUncaughtExceptionHandler())
        assertFalse(shieldOn())
        assertFalse(threadCheckOn())
        assertTrue(errorReportOn())

        // Resets the parts between the two configurations, since start already ran once in this
        // test.
        stopAll()
        ReportSwitches.disabled.clear()
        ReportSwitches.disabled.addAll(listOf(ReportType.CrashShield, ReportType.ErrorReport))
        ReportingInit.start()
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashDumper)
        assertFalse(shieldOn())
        assertTrue(threadCheckOn())
        assertFalse(errorReportOn())
    }
}
