/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class StringFieldKey extends FieldKey {
    public static final StringFieldKey INSTANCE = new StringFieldKey();

    public StringFieldKey() {
        super(0);
    }
}
