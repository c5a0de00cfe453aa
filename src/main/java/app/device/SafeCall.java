/*
 * Runs a task and catches what it throws: Success with its value, or Failure with the throw.
 */
package app.device;

import java.util.concurrent.Callable;

public abstract class SafeCall {
    public static BaseSnapshot of(Callable task) {
        try {
            return new Success(task.call());
        } catch (Throwable th) {
            return new Failure(th);
        }
    }
}
