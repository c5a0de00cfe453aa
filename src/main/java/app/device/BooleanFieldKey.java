/*
 * Stateless FieldKey subclass with one shared INSTANCE, built by passing 0 to FieldKey.
 */
package app.device;

public final class BooleanFieldKey extends FieldKey {
    public static final BooleanFieldKey INSTANCE = new BooleanFieldKey();

    public BooleanFieldKey() {
        super(0);
    }
}
