/*
 * Starts error reporting: from now on every exception recorded in ExceptionLog is sent as an error
 * report.
 */
package app.errors

import app.diagnostics.ExceptionLog

object ErrorReporter {
    @JvmStatic
    fun start() {
        ExceptionLog.reporting = true
    }
}
