/*
 * runWithTimeout submits the body to the shared executor, waits for it with Future.get and turns
 * the outcome into a Result; runWithDefaultTimeout fixes the settings. invokeTracked runs on the
 * worker thread. There it publishes that thread for stack capture and sets a thread-local flag
 * that the body may read while it runs.
 */
package app.device

import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference

/**
 * Runs a body on [ExecutorHolder.executor] and waits a bounded time for its result.
 * A timeout fails with [RunnerTimeoutException] carrying the worker thread's stack trace.
 */
internal class TimeoutRunner {
    companion object {

        /**
         * Runs on the worker thread. The thread-local flag is set only when interruption on cancel
         * is requested and is always cleared afterwards, so a pooled thread never carries it into
         * its next task.
         */
        fun <ReturnType> invokeTracked(
                invokeInterruptedWhenCancelling: Boolean,
                thread: AtomicReference<Thread?>,
                body: () -> ReturnType
        ) = run {
            if (invokeInterruptedWhenCancelling) {
                ThreadLocalHolder.threadLocal.set(true)
            }

            // Published before the body starts so that a timed-out caller can read this thread's
            // stack trace.
            thread.set(Thread.currentThread())

            try {
                body()
            } finally {
                ThreadLocalHolder.threadLocal.remove()
            }
        }

        /**
         * @param invokeInterruptedWhenCancelling interrupts the worker thread when the task gets cancelled.
         * @param runIfNotCanceledAtInlineInvocation fails at once on a non-positive [timeMs] and cancels the task when it fails.
         */
        fun <ReturnType> runWithTimeout(
                timeMs: Long,
                runIfNotCanceledAtInlineInvocation: Boolean,
                invokeInterruptedWhenCancelling: Boolean,
                body: () -> ReturnType
        ): Result<ReturnType> {

            if (runIfNotCanceledAtInlineInvocation && timeMs <= 0) return Result.failure(RunnerTimeoutException(emptyList(), TimeoutException()))

            var threadStackTrace: Array<out StackTraceElement>? = null
            // Stays null until the worker starts, so a timeout before the task is picked up yields
            // a RunnerTimeoutException with no stack trace.
            val thread = AtomicReference<Thread?>(null)

            val bodyInvoker: Future<ReturnType> = run {

                val callable = Callable<ReturnType> {
                    invokeTracked(
                            invokeInterruptedWhenCancelling = invokeInterruptedWhenCancelling,
                            thread = thread,
                            body = {
                                body()
                            }
                    )

                }

                // A rejected submission returns its exception as the failure without waiting.
                runCatching { ExecutorHolder.executor.submit(callable) }.getOrElse { e -> return Result.failure(e) }
            }

            // Failures of the body itself arrive wrapped in ExecutionException and pass through
            // unchanged, as do interruption and cancellation; only a timeout is replaced.
            val result = bodyInvoker.runCatching { get(timeMs, TimeUnit.MILLISECONDS) }.onFailure { exception ->
                if (exception is TimeoutException) threadStackTrace = thread.get()?.stackTrace
            }.recoverCatching { exception ->

                throw when (exception) {

                    is TimeoutException -> RunnerTimeoutException(threadStackTrace?.filterNotNull(), exception)

                    is InterruptedException,
                    is CancellationException -> {
                        throw exception
                    }

                    else -> throw exception
                }


            }.also { r ->
                if (r.isFailure && runIfNotCanceledAtInlineInvocation) runCatching {
                    // Cancelling a task that already finished has no effect; with interruption
                    // enabled, a body that is still running gets interrupted.
                    bodyInvoker.cancel(
                            invokeInterruptedWhenCancelling
                    )
                }
            }

            return result
        }


        /**
         * Waits up to 1000 ms, cancelling and interrupting the worker when the run fails or times
         * out.
         */
        fun <ReturnType> runWithDefaultTimeout(body: () -> ReturnType): Result<ReturnType> {
            return runWithTimeout(
                    timeMs = 1000,
                    runIfNotCanceledAtInlineInvocation = true,
                    invokeInterruptedWhenCancelling = true,
                    {
                        body()
                    }
            )
        }


    }
}
