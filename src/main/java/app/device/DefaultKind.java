/*
 * Shared FieldKind singleton, created by passing -3 and 0 to the FieldKind constructor.
 */
package app.device;

public final class DefaultKind extends FieldKind {
    public static final DefaultKind INSTANCE = new DefaultKind();

    public DefaultKind() {
        super(-3, 0);
    }
}
