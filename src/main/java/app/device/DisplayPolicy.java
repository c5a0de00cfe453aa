/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class DisplayPolicy extends FieldKey {
    public static final DisplayPolicy INSTANCE = new DisplayPolicy();

    public DisplayPolicy() {
        super(0);
    }
}
