/*
 * Checks TimeoutRunner and AsyncTasks. A block that finishes in time answers its value. One that
 * overruns fails with RunnerTimeoutException carrying the worker's stack, and the worker is
 * interrupted. A non-positive time fails without running the block, and a block's own exception
 * arrives wrapped in ExecutionException.
 */
package app.device

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test

class TimeoutRunnerTest {
    @Test
    fun answersInTimeAndTimesOutWithWorkerStackAndInterrupt() {
        assertEquals(42, TimeoutRunner.runWithDefaultTimeout { 42 }.getOrThrow())

        val interrupted = CountDownLatch(1)
        var flag: Any? = null
        // The worker reads ThreadLocalHolder.threadLocal as true, and the interrupt ends its 10 s
        // sleep after the 200 ms bound.
        val failure = TimeoutRunner.runWithTimeout(200, true, true) {
            flag = ThreadLocalHolder.threadLocal.get()
            try { Thread.sleep(10_000) } catch (e: InterruptedException) { interrupted.countDown() }
        }.exceptionOrNull() as RunnerTimeoutException
        assertTrue(failure.threadStackTrace!!.any { it.methodName == "sleep" })
        assertTrue(interrupted.await(5, TimeUnit.SECONDS))
        assertEquals(true, flag)
    }

    @Test
    fun nonPositiveTimeFailsAtOnceAndBodyErrorsPassThrough() {
        var ran = false
        // With time 0 the block never runs and the exception carries an empty stack.
        val early = TimeoutRunner.runWithTimeout(0, true, false) { ran = true }.exceptionOrNull() as RunnerTimeoutException
        assertTrue(early.threadStackTrace!!.isEmpty())
        assertFalse(ran)

        val error = TimeoutRunner.runWithDefaultTimeout { throw IllegalStateException("x") }.exceptionOrNull()
        assertTrue(error is ExecutionException && error.cause is IllegalStateException)
    }

    @Test
    fun submitAsyncRunsTaskOnSharedPool() {
        val done = CountDownLatch(1)
        var thread: Thread? = null
        // The task runs on a pool thread, not the caller's, and the latch waits up to 5 s for it.
        AsyncTasks.submitAsync(object : BackgroundTask {
            override fun invoke() { thread = Thread.currentThread(); done.countDown() }
        })
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertNotSame(Thread.currentThread(), thread)
    }
}
