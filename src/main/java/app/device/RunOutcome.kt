/*
 * TimeoutRunner.runWithTimeout as an Outcome: a timeout becomes RunTimeout, any other failure
 * RunError.
 */
package app.device

sealed interface RunFailure

/**
 * One shared object, so the stack in RunnerTimeoutException.threadStackTrace is not kept.
 */
object RunTimeout : RunFailure

class RunError(val error: Throwable) : RunFailure

/**
 * An Ok passes through as it is; a RunnerTimeoutException becomes RunTimeout, and every other
 * throw is kept inside a RunError.
 */
internal fun <T> runWithTimeoutAsOutcome(
        timeMs: Long,
        runIfNotCanceledAtInlineInvocation: Boolean,
        invokeInterruptedWhenCancelling: Boolean,
        body: () -> T
): Outcome<T, RunFailure> =
        when (val outcome = TimeoutRunner.runWithTimeout(timeMs, runIfNotCanceledAtInlineInvocation,
                invokeInterruptedWhenCancelling, body).toOutcome()) {
            is Ok -> outcome
            is Err -> Err(if (outcome.error is RunnerTimeoutException) RunTimeout else RunError(outcome.error))
        }
