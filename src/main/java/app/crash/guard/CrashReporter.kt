/*
 * Keeps a process-wide record of objects whose guarded code has failed. report does nothing until
 * enable runs. After that it adds the source to a set that isShielded queries. When the feature
 * gate is active it also logs and dispatches the error. Finally it passes the error to
 * throwOnMainThread, which rethrows only if shouldRethrow returns true.
 */
package app.crash.guard

import android.os.Handler
import android.os.Looper
import app.diagnostics.CrashHub
import app.diagnostics.ExceptionLog
import java.util.Collections
import java.util.WeakHashMap
import features.FeatureGate

/**
 * Records errors raised by guarded code and remembers the objects that raised them.
 */
object CrashReporter {

    private var isEnabled = false
    /**
     * Backed by a synchronized WeakHashMap, so recording an object never keeps it alive, its entry
     * disappears once it is collected, and threads may report and query it at once.
     */
    private val crashedObjects: MutableSet<Any> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    /**
     * Enable crash reporting.
     */
    @JvmStatic
    fun enable() {
        isEnabled = true
    }

    /**
     * Report a crash. Does nothing until [enable] has been called.
     * @param error The throwable to report
     * @param source The object that generated the crash
     */
    @JvmStatic
    fun report(error: Throwable?, source: Any) {
        if (!isEnabled) return

        crashedObjects.add(source)

        if (FeatureGate.isActive()) {
            ExceptionLog.record(error)
            CrashHub.Dispatcher.dispatch(error, CrashHub.Category.CrashShield).send()
        }

        throwOnMainThread(error)
    }

    /**
     * Whether reported errors are rethrown on the main thread; always false.
     */
    @JvmStatic
    fun shouldRethrow(): Boolean  = false

    /**
     * Check if an object has previously crashed.
     * @param source The object to check
     * @return true if the object has crashed before
     */
    @JvmStatic
    fun isShielded(source: Any): Boolean = crashedObjects.contains(source)



    /**
     * Rethrows [error] on the main thread when [shouldRethrow] allows it.
     */
    @JvmStatic
    fun throwOnMainThread(error: Throwable?) {
        if(shouldRethrow()) {
            // Posting to the main looper makes the wrapped error surface on the main thread rather
            // than on the reporting thread.
            Handler(Looper.getMainLooper()).post {
                throw RuntimeException(error)
            }
        }
    }
}
