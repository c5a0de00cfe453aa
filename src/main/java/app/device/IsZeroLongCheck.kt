/*
 * Predicate that is true only for the Long value zero.
 */
package app.device

internal object IsZeroLongCheck : (Long) -> Boolean {
    override fun invoke(value: Long): Boolean = value == 0L
}
