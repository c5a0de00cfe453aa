/*
 * Final class with no state, whose single shared INSTANCE is told apart only by identity.
 */
package app.device;

public final class Sentinel {
    public static final Sentinel INSTANCE = new Sentinel();
}
