/*
 * Answers anchor queries over a map from values to positions: exact lookup, the nearest anchor
 * overall or on one side, and range bounds from the map's extremes; equality follows the map.
 */
package unnamed

import androidx.collection.ObjectFloatMap
import kotlin.math.abs

class MapDraggableAnchors<T>(
    private val anchors: ObjectFloatMap<T>
) : DraggableAnchors<T> {

    /**
     * Missing values give NaN rather than an exception.
     */
    override fun positionOf(value: T): Float = anchors.getOrDefault(value, Float.NaN)

    override fun closestAnchor(position: Float): T? {
        var minAnchor: T? = null
        var minDistance = Float.POSITIVE_INFINITY
        anchors.forEach { key, value ->
            val distance = abs(position - value)
            // With <= a tie goes to the entry visited later, e.g. position 5 between anchors 0 and
            // 10; an empty map returns null.
            if (distance <= minDistance) {
                minAnchor = key
                minDistance = distance
            }
        }
        return minAnchor
    }

    override fun closestAnchor(position: Float, searchUpwards: Boolean): T? {
        var minAnchor: T? = null
        var minDistance = Float.POSITIVE_INFINITY
        anchors.forEach { key, value ->
            var delta = if (searchUpwards) value - position else position - value
            // Anchors on the wrong side count as infinitely far away
            if (delta < 0) delta = Float.POSITIVE_INFINITY
            // Searching upwards from 5 with anchors 0 and 10, anchor 0 gets infinity and 10 wins;
            // if every anchor is below, the last one visited still wins rather than null.
            if (delta <= minDistance) {
                minAnchor = key
                minDistance = delta
            }
        }
        return minAnchor
    }

    override val minPosition: Float
        get() = anchors.minValue()

    override val maxPosition: Float
        get() = anchors.maxValue()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MapDraggableAnchors<*>) return false

        return anchors == other.anchors
    }

    override fun hashCode() = 31 * anchors.hashCode()
    override fun toString() = "MapDraggableAnchors($anchors)"
}
