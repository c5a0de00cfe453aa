/*
 * Becomes the default uncaught exception handler: records each uncaught exception through CrashHub,
 * then hands it on to the handler that was there before.
 */
package app.crash.dump

import app.diagnostics.CrashHub

class CrashDumper private constructor(private val previous: Thread.UncaughtExceptionHandler?) :
    Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, error: Throwable) {
        CrashHub.Dispatcher.dispatch(error, CrashHub.Category.CrashReport).send()
        previous?.uncaughtException(thread, error)
    }

    companion object {
        @JvmStatic
        fun start() {
            val current = Thread.getDefaultUncaughtExceptionHandler()
            // Started again, it keeps the one dumper, so a crash is recorded once.
            if (current is CrashDumper) return
            Thread.setDefaultUncaughtExceptionHandler(CrashDumper(current))
        }
    }
}
