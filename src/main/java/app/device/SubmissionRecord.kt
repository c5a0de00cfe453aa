/*
 * What was submitted and how it went, and the background task that logs it.
 */
package app.device

import android.util.Log
import app.result.SubmitError
import app.result.SubmitResult

class SubmissionRecord(
        val submitted: Outcome<SubmitResult, SubmitError>,
        val summary: SubmissionSummary,
        val report: AuditReportXml,
)

class SubmissionRecordEvent(private val record: SubmissionRecord) : BackgroundTask {
    override fun invoke() {
        record.run {
            Log.i("SubmissionRecord", "$submitted submitting=${summary.submitting} bounds=${summary.timeBoundsMs} repeats=${summary.repeats}")
        }
    }
}
