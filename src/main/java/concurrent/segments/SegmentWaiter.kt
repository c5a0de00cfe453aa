/*
 * Forwards every segment notification unchanged to sink, which must be assigned before the first
 * notification arrives.
 */
package concurrent.segments

import concurrency.SegmentListener
import concurrency.SegmentSink
import segmentlist.Segment

class SegmentWaiter<E> : SegmentListener {

    lateinit var sink: SegmentSink<SegmentChannel<out E>>

    override fun notifySegment(seg: Segment<*>, index: Int) {
        sink.notifySegment(seg, index)
    }
}
