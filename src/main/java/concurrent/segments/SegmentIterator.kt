/*
 * Iterates the elements of a SegmentIterable.
 */
package concurrent.segments

interface SegmentIterator<E>
