/*
 * A channel of E elements kept in segments.
 */
package concurrent.segments

interface SegmentChannel<E>
