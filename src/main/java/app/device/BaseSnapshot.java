/*
 * Outcome of a call: either a Success or a Failure.
 */
package app.device;

public abstract class BaseSnapshot {
}
