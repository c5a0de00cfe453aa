/*
 * A task that AsyncTasks runs in the background on the shared pool.
 */
package app.device;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface BackgroundTask extends Function0<Unit> {
}
