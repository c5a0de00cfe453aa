/*
 * JsonField for a String, named by StringFieldKey.INSTANCE.getName() and tagged with the given
 * kind.
 */
package app.device;

public final class StringJsonField extends JsonField {
    public StringJsonField(String value, FieldKind kind) {
        super(StringFieldKey.INSTANCE.getName(), value, kind);
    }
}
