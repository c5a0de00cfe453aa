package concurrent.segments

/**
 * Maps an element to another value.
 */
interface ElementMapper<E> {

    /**
     * Maps the specified [element] to a non-null value.
     */
    fun map(element: E): Any

}
