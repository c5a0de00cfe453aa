package app.device;

/** Outcome of a call: either a Success or a Failure. */
public abstract class BaseSnapshot {
}
