/*
 * Immutable pairing of a name string with a primitive enabled boolean.
 */
package app.device;

public final class NamedFlag {
    public final String name;
    public final boolean enabled;

    public NamedFlag(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }
}
