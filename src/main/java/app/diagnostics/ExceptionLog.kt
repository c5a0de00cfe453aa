/*
 * Logs handled exceptions; once ErrorReporter has started, each is also sent as an error report.
 */
package app.diagnostics

import android.util.Log

object ExceptionLog {
    @Volatile
    internal var reporting = false

    @JvmStatic
    fun record(error: Throwable?) {
        Log.w("ExceptionLog", "Recorded exception", error)
        if (reporting) CrashHub.Dispatcher.dispatch(error, CrashHub.Category.ErrorReport).send()
    }
}
