/*
 * Key of a JsonField; its name is the simple name of the key's class.
 */
package app.device;

public abstract class FieldKey {
    public FieldKey(int i) {
        this();
    }

    public FieldKey() {}

    public String getName() {
        return getClass().getSimpleName();
    }
}
