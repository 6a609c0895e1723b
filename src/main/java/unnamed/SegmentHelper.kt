/*
 * Treats SegmentSymbols.closed as a sentinel, checked by identity. toSegment throws
 * IllegalStateException on it and casts anything else.
 */
package unnamed

object SegmentHelper {
    fun wrap(segment: Any?): Any? = segment
    fun toSegment(segment: Any?): Segment {
        check(segment !== SegmentSymbols.closed) { "Does not contain segment" }
        return segment as Segment
    }
    fun isClosed(segment: Any?): Boolean = segment === SegmentSymbols.closed
}
