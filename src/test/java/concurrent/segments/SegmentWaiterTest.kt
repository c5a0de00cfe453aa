/*
 * Checks that a SegmentWaiter passes each notifySegment call, with its segment and index, to its
 * sink in call order, and that WaiterHolder's toString wraps the waiter's own text as
 * WaiterEB(...).
 */
package concurrent.segments

import concurrency.SegmentSink
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import segmentlist.Segment

@RunWith(RobolectricTestRunner::class)
class SegmentWaiterTest {
    @Test
    fun forwardsEachNotificationToItsSink() {
        val got = mutableListOf<Pair<Segment<*>, Int>>()
        val waiter = SegmentWaiter<String>()
        waiter.sink = object : SegmentSink<SegmentChannel<out String>> {
            override fun notifySegment(seg: Segment<*>, index: Int) { got.add(seg to index) }
        }
        // Two distinct anonymous segments, so the pairs match only if the very same segment
        // objects are forwarded.
        val first = object : Segment<Int> {}
        val second = object : Segment<Int> {}
        waiter.notifySegment(first, 3)
        waiter.notifySegment(second, 0)
        assertEquals(listOf(first to 3, second to 0), got)
        assertEquals("WaiterEB($waiter)", WaiterHolder(waiter).toString())
    }
}
