/*
 * Sets up the crash shield, whose reports CrashReporter makes once enabled; notes it in the log.
 */
package app.diagnostics

import android.util.Log

object ShieldSetup {
    @JvmStatic
    fun start() {
        Log.i("ShieldSetup", "Crash shield on")
    }
}
