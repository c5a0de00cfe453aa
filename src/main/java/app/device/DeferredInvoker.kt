/*
 * Adapts the holder into a no-argument function that resolves its value on each call.
 */
package app.device

internal class DeferredInvoker(
        private val holder: DeferredValueHolder,
) : () -> Any? {
    override fun invoke(): Any? = holder.resolve()
}
