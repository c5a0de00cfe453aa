/*
 * Watches the main thread from a daemon thread: it posts a tick to the main looper and, when the
 * tick has not run within the threshold, reports the main thread's stack as an ANR through CrashHub,
 * once per blocked stretch. It only posts; it never blocks the main looper.
 */
package app.anr

import android.os.Handler
import android.os.Looper
import app.diagnostics.CrashHub
import java.util.concurrent.atomic.AtomicBoolean

object AnrDetector {
    private var started = false

    @JvmStatic
    @Synchronized
    fun start(thresholdMs: Long = 5_000L) {
        // Started again (a new activity runs the launch again), it keeps its one watcher.
        if (started) return
        started = true
        val main = Handler(Looper.getMainLooper())
        val answered = AtomicBoolean(true)
        val watcher = Thread({
            var reported = false
            while (true) {
                if (answered.get()) {
                    answered.set(false)
                    reported = false
                    main.post { answered.set(true) }
                }
                Thread.sleep(thresholdMs)
                if (!answered.get() && !reported) {
                    reported = true
                    val anr = RuntimeException("Main thread blocked for over $thresholdMs ms")
                    anr.stackTrace = Looper.getMainLooper().thread.stackTrace
                    CrashHub.Dispatcher.dispatch(anr, CrashHub.Category.AnrReport).send()
                }
            }
        }, "AnrDetector")
        watcher.isDaemon = true
        watcher.start()
    }
}
