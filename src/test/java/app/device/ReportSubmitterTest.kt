/*
 * Runs ReportSubmitter against LocalHttps and checks what reaches its two result callbacks. A
 * ready report is posted with its headers and gives SubmitResult with the reply. A timeout, a bad
 * URL, a server error or a failed report each give a submit error. Both callbacks append to
 * results, so each check reads a single list.
 */
package app.device

import app.result.SubmitResult
import app.result.TimeoutError
import app.result.UnexpectedError
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class ReportSubmitterTest {
    private val results = mutableListOf<Any>()

    /**
     * Wraps the outcome in a state flow holder and posts it to contract with three tries of
     * boundsMs each.
     */
    private fun submit(state: Outcome<AuditReportXml, Throwable>, contract: String, boundsMs: Long? = 5000) =
            ReportSubmitter(AuditReportHolder(MutableStateFlow(state)), boundsMs, 3,
                    mapOf("Token" to "t1"), contract, { results += it }, { results += it }).invoke()

    @Test
    fun readyReportIsSentWithHeadersAndRecorded() = LocalHttps(200, "accepted".toByteArray()).use { server ->
        // The bound counts from the submit, however long the device has been up.
        ShadowSystemClock.advanceBy(Duration.ofHours(1))
        submit(Ok(AuditReportXml("<report/>")), server.url)
        assertEquals(listOf<Any>(SubmitResult("accepted")), results)
        server.seen.single().run {
            assertEquals("POST", method)
            assertEquals("t1", headers["Token"])
            assertEquals("<report/>", String(body))
        }
        val deadline = System.currentTimeMillis() + 5000
        // The submission is logged under SubmissionRecord after the call returns, so the test
        // polls for up to 5 s.
        while (ShadowLog.getLogsForTag("SubmissionRecord").isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(ShadowLog.getLogsForTag("SubmissionRecord").any { it.msg.contains("SubmitResult(reply=accepted)") })
    }

    @Test
    fun timeoutAndOtherFailuresBecomeSubmitErrors() {
        // Three repeats of a 1000 ms bound wait for a reply that takes 1500 ms; of a 100 ms bound they don't.
        LocalHttps(200, "late".toByteArray(), delayMs = 1500).use { server ->
            submit(Ok(AuditReportXml("<r/>")), server.url, boundsMs = 1000)
            assertEquals(listOf<Any>(SubmitResult("late")), results)
            results.clear()
            submit(Ok(AuditReportXml("<r/>")), server.url, boundsMs = 100)
            assertTrue(results.single() is TimeoutError)
        }
        results.clear()
        // A URL without a scheme can't be opened, and the error message names
        // MalformedURLException.
        submit(Ok(AuditReportXml("<r/>")), "no-url")
        assertTrue((results.single() as UnexpectedError).message.contains("MalformedURLException"))
        results.clear()
        LocalHttps(500, "rejected".toByteArray()).use { server -> submit(Ok(AuditReportXml("<r/>")), server.url) }
        // A 500 reply becomes an UnexpectedError carrying the reply body.
        assertEquals(listOf<Any>(UnexpectedError("rejected")), results)
    }

    @Test
    fun failedReportGivesErrorWithStackFrames() {
        // A failed report is never sent. Its throwable's text and stack frames, including this
        // test file's, form the error message.
        submit(Err(IllegalStateException("boom")), "no-url")
        val message = (results.single() as UnexpectedError).message
        assertTrue(message.contains("java.lang.IllegalStateException: boom"))
        assertTrue(message.contains("ReportSubmitterTest.kt"))
    }
}
