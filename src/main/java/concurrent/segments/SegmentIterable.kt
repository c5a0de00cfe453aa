/*
 * Declares a source that can hand out a SegmentIterator over its elements.
 */
package concurrent.segments

interface SegmentIterable<E> {

    fun iterator(): SegmentIterator<E>

}
