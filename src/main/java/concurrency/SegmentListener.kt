/*
 * Told about each segment by its index.
 */
package concurrency

import segmentlist.Segment

interface SegmentListener {
    fun notifySegment(seg: Segment<*>, index: Int)
}
