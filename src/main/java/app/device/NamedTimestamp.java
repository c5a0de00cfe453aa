/*
 * Immutable pairing of a name string with a primitive long timestamp.
 */
package app.device;

public final class NamedTimestamp {
    public final String name;
    public final long timestamp;

    public NamedTimestamp(String name, long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }
}
