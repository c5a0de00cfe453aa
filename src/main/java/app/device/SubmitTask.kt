/*
 * Sends the audit report with its headers to xmlContract, bounded by the deadline; a 200 reply
 * gives a SubmitResult and any other reply an UnexpectedError with its body.
 */
package app.device

import app.result.SubmitError
import app.result.SubmitResult
import app.result.UnexpectedError

/** Time bound of a submission in milliseconds; null leaves it unbounded. */
class ExecutionDeadline(val timeMs: Long?)

/** Settings and times of one submission. */
class SubmissionSummary(val timeBoundsMs: Long?, val repeats: Int?) {
    var submitting: Long? = null
}

class SubmitTask(
        private val report: AuditReportXml,
        private val headers: Map<String, String>,
        private val xmlContract: String,
        private val deadline: ExecutionDeadline,
        private val summary: SubmissionSummary,
) : () -> Outcome<SubmitResult, SubmitError> {
    override fun invoke(): Outcome<SubmitResult, SubmitError> {
        val timeoutMs = deadline.timeMs?.coerceAtMost(Int.MAX_VALUE.toLong())?.toInt()
        val (bytes, error) = HttpJsonClient(HttpSettings(), null)
                .sendRequest(xmlContract, PostMethod, headers, report.xml.toByteArray(), timeoutMs, timeoutMs)
        return if (error) Err(UnexpectedError(String(bytes))) else Ok(SubmitResult(String(bytes)))
    }
}
