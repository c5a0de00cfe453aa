/*
 * Abstract base whose int constructor ignores its argument and delegates to the no-argument one.
 */
package app.device;

public abstract class BaseBuilderResult {
    public BaseBuilderResult(int i) {
        this();
    }

    public BaseBuilderResult() {}
}
