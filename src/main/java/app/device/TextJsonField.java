/*
 * JsonField for a String, named by ZeroArityLambda11.INSTANCE.getName() and tagged with the given
 * kind.
 */
package app.device;

public final class TextJsonField extends JsonField
{
    public TextJsonField(String value, FieldKind kind)
    {
        super(ZeroArityLambda11.INSTANCE.getName(),
                value, kind);
    }
}
