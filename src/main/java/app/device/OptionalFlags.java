/*
 * Immutable holder of three boxed values, any of which may be null since nothing checks them.
 */
package app.device;

public final class OptionalFlags {
    public final Boolean active;
    public final Boolean enabled;
    public final Integer value;

    public OptionalFlags(Integer value, Boolean enabled, Boolean active) {
        this.value = value;
        this.enabled = enabled;
        this.active = active;
    }
}
