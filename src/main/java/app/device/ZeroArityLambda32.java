package app.device;

public final class ZeroArityLambda32 extends FieldKey {
    public static final ZeroArityLambda32 INSTANCE = new ZeroArityLambda32();

    public ZeroArityLambda32() {
        super(0);
    }
}
