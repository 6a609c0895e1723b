/*
 * Maps pointer positions into a text layout's coordinate space and back, using two optional layout
 * coordinates. getOffset and isWithinBounds first adjust a position by the start node's bounding
 * box as seen from the end node, then convert it from end-local to start-local space before
 * querying the TextLayoutResult. When either coordinate is null or detached, toLocalPosition and
 * toRootPosition return the position unchanged. The coordinate fields are mutable and must be set
 * before the conversions have any effect.
 */
package unnamed

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.text.TextLayoutResult

internal class SelectionLayout(
    val textLayout: TextLayoutResult,
    var startCoordinates: LayoutCoordinates? = null,
    var endCoordinates: LayoutCoordinates? = null
) {
    /**
     * Passing false skips adjustPosition, so only the end-to-start conversion is applied.
     */
    fun getOffset(position: Offset, convertToRoot: Boolean = true): Int {
        val localPosition = toLocalPosition(if(convertToRoot) adjustPosition(position) else position)
        val offset: Int = textLayout.getOffsetForPosition(localPosition)
        return offset
    }

    fun isWithinBounds(position: Offset): Boolean {
        val localPosition = toLocalPosition(adjustPosition(position))
        // A y outside the text still resolves to the nearest line, so only the horizontal extent
        // of that line is tested.
        val line = textLayout.getLineForVerticalPosition(localPosition.y)
        return localPosition.x >= textLayout.getLineLeft(line) &&
                localPosition.x <= textLayout.getLineRight(line)
    }

    fun adjustPosition(position: Offset): Offset {
        val start = startCoordinates
        // Rect.Zero is used when start is missing or detached, or when end is null.
        val fastForwardMenuData =  if (start != null && start.isAttached) {
            val endCoordinates = endCoordinates
            endCoordinates?.let{
                it.localBoundingBoxOf(start)
            } ?: Rect.Zero
        }
        else {
            Rect.Zero
        }

        return transformPosition(position, fastForwardMenuData)
    }

    fun toLocalPosition(position: Offset): Offset {
        var localPosition = position
        val start = startCoordinates

        if (start != null && start.isAttached) {
            val end = endCoordinates
            if (end != null && end.isAttached) {
                localPosition = start.localPositionOf(end, localPosition)
            }
        }
        return localPosition
    }

    /**
     * The inverse of toLocalPosition: maps from start's space into end's space.
     */
    fun toRootPosition(position: Offset): Offset {
        var rootPosition = position
        val start = startCoordinates



        if (start != null && start.isAttached) {
            val end = endCoordinates
            if (end != null && end.isAttached) {
                rootPosition = end.localPositionOf(start, rootPosition)
            }
        }
        return rootPosition
    }
}
