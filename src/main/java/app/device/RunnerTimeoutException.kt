/*
 * Thrown by TimeoutRunner when the body did not finish in time; carries the worker thread's stack
 * at that moment, or null when the worker had not started.
 */
package app.device

import java.util.concurrent.TimeoutException

class RunnerTimeoutException(
        val threadStackTrace: List<StackTraceElement>?,
        cause: TimeoutException,
) : Exception(cause)
