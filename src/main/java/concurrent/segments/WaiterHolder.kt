/*
 * Boxes a segment listener in a holder whose toString shows the wrapped waiter.
 */
package concurrent.segments

import concurrency.SegmentListener

internal class WaiterHolder(@JvmField public val waiter: SegmentListener) {

    override fun toString(): String = "WaiterEB($waiter)"

}
