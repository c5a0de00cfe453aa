/*
 * Shared pool that AsyncTasks.submitAsync runs work on, created once at class initialization. It
 * has no core threads and uses a SynchronousQueue, so each task goes to an idle thread or a new
 * one, and idle threads end after 60 seconds.
 */
package app.device;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorHolder {
    public static final ThreadPoolExecutor executor;

    static {
        SynchronousQueue<Runnable> synchronousQueue = new SynchronousQueue<>();
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS, synchronousQueue);
    }

}
