/*
 * One segment of a segmented list of S.
 */
package segmentlist

interface Segment<S>
