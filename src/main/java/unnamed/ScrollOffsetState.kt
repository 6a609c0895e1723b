/*
 * Tracks a one-axis scroll offset and its maximum extent in Compose snapshot state, so reads
 * during composition react to setOffset and setExtent. The update method is the per-layout entry
 * point. It records the extent, scrolls a moved target rectangle into view through bringIntoView,
 * and then clamps the offset to the range from 0 to the extent. The lastSize field keeps the
 * rectangle from re-scrolling when an unchanged position is reported again. The saver persists
 * only the offset and the orientation.
 */
package unnamed

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.structuralEqualityPolicy

class ScrollOffsetState(orientation: Orientation, offset: Float = 0f) {
   private val offsetState = mutableFloatStateOf(offset)
   fun setOffset(value: Float) {
      offsetState.floatValue = value
   }

   val offset: Float
      get() = offsetState.floatValue

   private val extentState = mutableFloatStateOf(0f)
   fun setExtent(value: Float) {
      extentState.floatValue = value
   }

   val extent: Float
      get() = extentState.floatValue

   /**
    * Compared by left and top in update; it starts as BayCoordinates.Zero, so the first rect with
    * a nonzero left or top triggers a scroll.
    */
   var lastSize: BayCoordinates = BayCoordinates.Zero
   /**
    * Read only by compareSize here; it is public and must be set by the caller for that comparison
    * to mean anything.
    */
   var anchor: SelectionRange = SelectionRange.Zero
   private val orientationState = mutableStateOf(orientation, structuralEqualityPolicy())
   val orientation: Orientation
      get() = orientationState.value

   /**
    * Example with offset 100 and container 200 (end 300): item 250..350 scrolls +50 to 150, item
    * 50..120 scrolls -50 to 50, and item 120..280 does not move.
    */
   fun bringIntoView(itemStart: Float, itemEnd: Float, containerSize: Int) {
      val currentOffset = offset
      val containerSizeFloat = containerSize.toFloat()
      val containerEnd = currentOffset + containerSizeFloat
      val change =
         when {
            // The item ends past the visible end, or it starts before the view and is longer than
            // the container; either way its end is aligned to the container end.
            itemEnd > containerEnd || (itemStart < currentOffset && itemEnd - itemStart > containerSizeFloat) ->
               itemEnd - containerEnd
            // An item that starts before the view and fits inside the container has its start
            // aligned to the current offset.
            itemStart < currentOffset && itemEnd - itemStart <= containerSizeFloat ->
               itemStart - currentOffset
            else -> 0f
         }
      setOffset(offset + change)
   }

   // Picks the side of the range that moved since the stored anchor
   fun compareSize(size: SelectionRange): Int {
      return when {
         size.start != anchor.start -> size.start
         size.end != anchor.end -> size.end
         else -> size.min
      }
   }

   /**
    * Because maxOffset is used as the upper bound of coerceIn, containerStart must be at least
    * containerEnd, or the clamp throws IllegalArgumentException.
    */
   fun update(
      orientation: Orientation,
      rectSize: BayCoordinates,
      containerEnd: Int,
      containerStart: Int,
   ) {
      // For example, containerStart 500 and containerEnd 200 give an extent of 300.
      val maxOffset = (containerStart - containerEnd).toFloat()
      setExtent(maxOffset)
      // The orientation argument only picks the axis for this call; it is not stored into
      // orientationState.
      val isVertical = orientation == Orientation.Vertical
      // Only changes to left or top trigger a scroll, so a rect that only grows or shrinks at its
      // right or bottom is ignored.
      if (rectSize.left != lastSize.left || rectSize.top != lastSize.top) {
         bringIntoView(
            itemStart = if (isVertical) rectSize.top else rectSize.left,
            itemEnd = if (isVertical) rectSize.bottom else rectSize.right,
            containerSize = containerEnd,
         )
         lastSize = rectSize
      }
      // 确保偏移量不低于 0
      setOffset(offset.coerceIn(0f, maxOffset))
   }

   companion object {
      /**
       * Extent, lastSize and anchor are not saved, so a restored instance starts with extent 0 and
       * zeroed values until the next update.
       */
      val saver: Saver<ScrollOffsetState, *> =
         listSaver(
            save = { listOf(it.offset, it.orientation == Orientation.Vertical) },
            restore = { values ->
               ScrollOffsetState(
                  orientation = if (values[1] as Boolean) Orientation.Vertical else Orientation.Horizontal,
                  offset = values[0] as Float,
               )
            },
         )
   }
}
