package app.device;

public final class ZeroArityLambda33 extends FieldKey {
    public static final ZeroArityLambda33 INSTANCE = new ZeroArityLambda33();

    public ZeroArityLambda33() {
        super(0);
    }
}
