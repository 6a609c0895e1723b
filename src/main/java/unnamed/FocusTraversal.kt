/*
 * Looks past the placed items of a list layout for a focus target. It starts from the last or
 * first placed item, depending on direction, and registers a one-item range in rangeCache. It then
 * widens the range one item at a time, asks itemCounter to remeasure each time, and calls the
 * caller's callback until it yields a result or the range reaches an end of the list. Screen
 * directions are mapped to index order through reverseLayout and layoutDirection. Directions
 * across the orientation are rejected.
 */
package unnamed

class FocusTraversal(
    private val itemCounter: ItemCounter,
    private val rangeCache: RangeCache,
    private val reverseLayout: Boolean,
    private val layoutDirection: LayoutDirection,
    private val orientation: Orientation
) : FocusNode, FocusCondition {

    /**
     * The object serves as its own focus condition, registered under FocusKeyProvider.
     */
    override val value: FocusCondition get() = this

    override val key: FocusKey<FocusCondition> get() = FocusKeyProvider

    override fun findFocusTarget(
        direction: FocusCondition.Direction,
        isValidCondition: (FocusCondition.Condition) -> Any?
    ): Any? {
        // Without items or visible items there is nothing beyond the bounds to search.
        if (itemCounter.itemCount <= 0 || !itemCounter.hasVisibleItems) return isValidCondition(NoOpCondition)

        // Initialize the focused item based on the focus direction.
        val firstInteractedItem = if (direction.isForward()) itemCounter.lastPlacedIndex else itemCounter.firstPlacedIndex
        // The start range covers only the edge item, for example 7..7 when the last placed index
        // is 7.
        var focusedItem: RangeCache.Range = rangeCache.addRange(firstInteractedItem, firstInteractedItem)

        // If the focus was movable in the direction, then continue the search.
        var foundItem : Any? = null
        // Ends once the callback returns non-null or the range touches index 0 or itemCount - 1.
        // It never runs for a direction across the orientation.
        while(foundItem == null && focusedItem.canMoveInDirection(direction)){
            // Grow the range by one item, drop the previous range and measure again.
            val nextToFocus: RangeCache.Range = focusedItem.stepRange(direction)
            rangeCache.removeRange(focusedItem)
            focusedItem = nextToFocus
            itemCounter.remeasure()
            // The check reads the captured focusedItem each time it is called, so it reports
            // whether the current range could still grow.
            foundItem = isValidCondition(object : FocusCondition.Condition {
                override fun check(): Boolean = focusedItem.canMoveInDirection(direction)
            })
        }

        // Whatever the outcome, the final range is removed and the layout remeasured once more.
        rangeCache.removeRange(focusedItem)
        itemCounter.remeasure()
        return foundItem
    }

    /**
     * Registers a new range one item wider without removing the old one; the caller does that. For
     * example, 5..5 becomes 5..6 forward and 4..5 backward.
     */
    private fun RangeCache.Range.stepRange(direction: FocusCondition.Direction): RangeCache.Range {
        val minInteractiveItem = start
        val maxInteractiveItem = end
        return rangeCache.addRange(
            if (direction.isForward()) minInteractiveItem else minInteractiveItem - 1,
            if (direction.isForward()) maxInteractiveItem + 1 else maxInteractiveItem
        )
    }

    /**
     * Forward can grow while end is below the last index: with 10 items, end 8 can move and end 9
     * cannot. Backward needs start above 0.
     */
    private fun RangeCache.Range.canMoveInDirection(direction: FocusCondition.Direction): Boolean {
        if (direction.isWrongOrientation()) return false
        return if (direction.isForward()) end < itemCounter.itemCount - 1
        else start > 0
    }

    // Whether moving in this direction goes towards higher item indices.
    private fun FocusCondition.Direction.isForward(): Boolean {
        return when (this) {
            FocusCondition.Direction.Before -> false
            FocusCondition.Direction.After -> true
            // Above leads to higher indices only in a reversed layout, and Below is the opposite.
            FocusCondition.Direction.Above -> if (reverseLayout) true else false
            FocusCondition.Direction.Below -> if (reverseLayout) false else true
            // Left leads to lower indices in Ltr and higher in Rtl, and reverseLayout flips either
            // case. Right mirrors this.
            FocusCondition.Direction.Left -> when (layoutDirection) {
                LayoutDirection.Ltr -> if (reverseLayout) true else false
                LayoutDirection.Rtl -> if (reverseLayout) false else true
            }

            FocusCondition.Direction.Right -> when (layoutDirection) {
                LayoutDirection.Ltr -> if (reverseLayout) false else true
                LayoutDirection.Rtl -> if (reverseLayout) true else false
            }
            else -> unsupportedDirection()
        }
    }

    // Vertical directions don't apply to a horizontal layout and vice versa.
    private fun FocusCondition.Direction.isWrongOrientation(): Boolean {
        return when (this) {
            FocusCondition.Direction.Above -> orientation == Orientation.Horizontal
            FocusCondition.Direction.Below -> orientation == Orientation.Horizontal
            FocusCondition.Direction.Left -> orientation == Orientation.Vertical
            FocusCondition.Direction.Right -> orientation == Orientation.Vertical
            FocusCondition.Direction.After -> false
            FocusCondition.Direction.Before -> false
            else -> unsupportedDirection()
        }
    }

    private companion object {
        /**
         * Condition that never allows movement, handed to the callback when there are no items or
         * none are visible.
         */
        private val NoOpCondition: FocusCondition.Condition = object : FocusCondition.Condition {
            override fun check(): Boolean = false
        }
    }
}
