/*
 * Shared stateless TaskBase instance; the 0 only reaches TaskBase's no-argument constructor.
 */
package app.device;

public final class DefaultTask extends TaskBase {
    public static final DefaultTask INSTANCE = new DefaultTask();

    public DefaultTask() {
        super(0);
    }
}
