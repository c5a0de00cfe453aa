/*
 * The audit report to submit and the holder of its state: Ok with the report once it is ready,
 * Err with the error that stopped it.
 */
package app.device

import kotlinx.coroutines.flow.StateFlow

class AuditReportXml(val xml: String)

class AuditReportHolder(val state: StateFlow<Outcome<AuditReportXml, Throwable>>)
