/*
 * Checks that CrashReporter ignores reports until enable is called. After that, a report marks its
 * source as shielded and logs the error once under ExceptionLog and once as CrashShield under
 * CrashHub, with nothing rethrown on the main looper.
 */
package app.crash.guard

import android.os.Looper.getMainLooper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CrashReporterTest {
    /**
     * Throwables of the CrashShield entries logged under CrashHub, in log order.
     */
    private fun shieldRecords() = ShadowLog.getLogsForTag("CrashHub").filter { it.msg == "CrashShield" }.map { it.throwable }

    @Test
    fun reportShieldsSourceAndRecordsOnlyOnceEnabled() {
        // The sandbox may carry an enabled reporter over from an earlier test.
        CrashReporter::class.java.getDeclaredField("isEnabled").apply { isAccessible = true }.setBoolean(null, false)
        val before = Any()
        CrashReporter.report(IllegalStateException("early"), before)
        // Before enable a report leaves no trace: the source stays unshielded and no CrashShield
        // entry is logged.
        assertFalse(CrashReporter.isShielded(before))
        assertTrue(shieldRecords().isEmpty())

        CrashReporter.enable()
        val source = Any()
        val error = IllegalStateException("guarded")
        CrashReporter.report(error, source)
        shadowOf(getMainLooper()).idle() // nothing is rethrown on the main thread
        assertTrue(CrashReporter.isShielded(source))
        assertFalse(CrashReporter.isShielded(before))
        assertEquals(listOf(error), ShadowLog.getLogsForTag("ExceptionLog").map { it.throwable })
        assertEquals(listOf(error), shieldRecords())
    }
}
