/*
 * JsonField for a Boolean, named by BooleanFieldKey.INSTANCE.getName() and tagged with the given
 * kind.
 */
package app.device;

public final class BooleanJsonField extends JsonField {
    public BooleanJsonField(Boolean value, FieldKind kind) {
        super(BooleanFieldKey.INSTANCE.getName(), value, kind);
    }
}
