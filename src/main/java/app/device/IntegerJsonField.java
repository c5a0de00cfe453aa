/*
 * JsonField for an Integer, named by DisplayPolicy.INSTANCE.getName() and tagged with the given
 * kind.
 */
package app.device;

public final class IntegerJsonField extends JsonField {
    public IntegerJsonField(Integer value, FieldKind kind) {
        super(DisplayPolicy.INSTANCE.getName(), value, kind);
    }
}
