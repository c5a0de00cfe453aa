/*
 * Named, kinded JSON value. The constructor converts the value with JSONObject.wrap and stores
 * JSONObject.NULL whenever wrap yields null, so value is never null.
 */
package app.device;

import org.json.JSONObject;

public class JsonField {
    public final FieldKind kind;
    public final String name;
    public final Object value;
    public JsonField(String name, Object value, FieldKind kind) {
        this.name = name;
        this.kind = kind;
        Object wrapped = JSONObject.wrap(value);
        if (wrapped == null) {
            wrapped = JSONObject.NULL;
        }
        this.value = wrapped;
    }
}
