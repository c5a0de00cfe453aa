/*
 * Runs a task in the background on ExecutorHolder's shared pool. The Kotlin Result it returns
 * reports only whether the submission itself succeeded, while runTask simply invokes the task on a
 * pool thread.
 */
package app.device;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public abstract class AsyncTasks {
    public static final Object submitAsync(BackgroundTask task) {
        try {
            ExecutorHolder.executor.submit(() -> runTask(task));
            // Success means the task was queued, not that it finished; the returned Future is
            // dropped, so the task's own outcome is never seen here.
            return Unit.INSTANCE;
        } catch (Throwable th) {
            return ResultKt.createFailure(th);
        }
    }

    public static final void runTask(Function0 task) {
        task.invoke();
    }
}
