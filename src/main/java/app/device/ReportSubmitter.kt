/*
 * Submits a ready audit report under a time limit and reports the result through the success or
 * error callback. When the holder's state is Ok, it runs a SubmitTask with a computed timeout,
 * maps runner failures to submit errors, posts a submission record and then calls a callback. When
 * the state is Err, it builds a diagnostic message from the error and its stack trace and passes
 * that to onError.
 */
package app.device

import app.result.SubmitError
import app.result.SubmitResult
import app.result.TimeoutError
import app.result.UnexpectedError

class ReportSubmitter(
        private val resultHolder: AuditReportHolder,
        private val timeBoundsMs: Long?,
        private val repeats: Int?,
        private val auditReportXmlHeaders: Map<String, String>,
        private val xmlContract: String,
        private val onSuccess: (SubmitResult) -> Unit,
        private val onError: (SubmitError) -> Unit,
) : () -> Unit {

    override fun invoke() {

        val state = resultHolder.state.value

        if (state is Ok) {
            val auditReportXml: AuditReportXml = state.value
            val startedMs = elapsedRealtime()

            val repeats = repeats?.toLong()

            // Both values are needed: timeBoundsMs 5000 with repeats 3 gives 15000, and a null in
            // either leaves no bound.
            val bodyExecutionTimeBoundsMs = if (timeBoundsMs == null || repeats == null) null
            else (repeats * timeBoundsMs)

            val deadline = ExecutionDeadline(bodyExecutionTimeBoundsMs)

            val summaryState = SubmissionSummary(
                    timeBoundsMs = this.timeBoundsMs,
                    repeats = this.repeats,
            )

            // Time left until the deadline, counted from startedMs, when both values are known
            val remainingMs = bodyExecutionTimeBoundsMs?.let { bound ->
                elapsedRealtime()?.let { now -> startedMs?.let { bound - (now - it) } }
            }

            // With no bound, or no elapsedRealtime reading, the task gets Long.MAX_VALUE; for
            // example, a bound of 15000 with 1000 ms gone since startedMs leaves 14000 ms.
            val timedOutcome = runWithTimeoutAsOutcome(remainingMs ?: Long.MAX_VALUE, true, false,
                    SubmitTask(auditReportXml, auditReportXmlHeaders, xmlContract, deadline, summaryState))

            // Runner failures become submit errors
            val submitted = when (timedOutcome) {
                is Ok -> timedOutcome

                is Err -> Err(
                        when (val failure = timedOutcome.error) {
                            is RunTimeout -> TimeoutError()
                            is RunError -> UnexpectedError(message = failure.error.toString())
                        }
                )
            }.flatten()

            // Stamped after the outcome is known, so the record posted next carries the submission
            // time alongside the result.
            summaryState.submitting = elapsedRealtime()
            AsyncTasks.submitAsync(SubmissionRecordEvent(SubmissionRecord(submitted, summaryState, auditReportXml)))

            when (submitted) {
                is Ok -> onSuccess(submitted.value)

                is Err -> onError(submitted.error)
            }
        }

        if (state is Err) {
            val e = state.error
            val builder = StringBuilder("Internal unexpected error occurred. Please contact support.\n")
                    .append(e.toString()).append('\n')

            // Reading the stack trace is guarded; if it fails, the message lists no frames.
            val stackTrace = runCatching { e.stackTrace }.toOutcome().unwrapOr(null)

            val details = builder.append(
                    (stackTrace ?: arrayOf<StackTraceElement>()).filterNotNull()
                            .joinToString("\n") {
                                with(it) {
                                    "$fileName $lineNumber $methodName $className"
                                }
                            }
            ).append('\n').toString()

            onError(UnexpectedError(message = details))
        }
    }
}
