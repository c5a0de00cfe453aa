/*
 * The wall clock in milliseconds.
 */
package app.device;

public abstract class Clock {
    public static Long now() {
        return System.currentTimeMillis();
    }
}
