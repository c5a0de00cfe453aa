/*
 * One static, untyped ThreadLocal shared process-wide; each thread sees only its own value.
 */
package app.device;

public abstract class ThreadLocalHolder
{
    public static final ThreadLocal threadLocal = new ThreadLocal<>();
}
