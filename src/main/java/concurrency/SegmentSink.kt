/*
 * The listener that finally receives the segment notifications for a T.
 */
package concurrency

interface SegmentSink<T> : SegmentListener
