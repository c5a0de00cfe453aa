package app.device;

/** The wall clock in milliseconds. */
public abstract class Clock {
    public static Long now() {
        return System.currentTimeMillis();
    }
}
