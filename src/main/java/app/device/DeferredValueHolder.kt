/*
 * Holds a supplier whose value is computed each time it is resolved.
 */
package app.device

class DeferredValueHolder(private val supplier: () -> Any?) {
    fun resolve(): Any? = supplier()
}
