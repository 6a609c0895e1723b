/*
 * Works out line wrapping for items sized through an OverflowPolicy, with sizes and constraints
 * packed as two halves of one long that IntPair.first and IntPair.second read. layoutRow tests the
 * current item against the room left in both halves and, when the following item would not fit,
 * probes a new line by calling itself with fresh constraints. Its FitResult then gates placeItem,
 * which asks the policy for a placement and marks whether it is visible. maxItems limits items per
 * line, and maxDepth limits how deep new lines are probed unless the policy type is Visible.
 */
package unnamed

/**
 * Decides whether items fit into the current line or need a new one.
 */
internal class LineWrapper(
    private val maxItems: Int,
    private val policy: OverflowPolicy,
    private val spacing: Long,
    private val maxDepth: Int,
    private val gap: Int,
    private val offset: Int
) {
    /**
     * Attempt to place the next item in the line.
     */
    fun placeItem(
        fitResult: FitResult,
        useMin: Boolean,
        index: Int,
        viewportSize: Int,
        lineIndent: Int,
        currentLineMaxWidth: Int
    ): ItemPlacement? {
        // A false fitsNext means nothing more is placed, so null is returned without asking the
        // policy.
        if (!fitResult.fitsNext) {
            return null
        }
        val item = policy.itemPlacement(useMin, index, viewportSize) ?: return null
        // Because && binds tighter than ||, an item is visible when its index is non-negative and
        // either the line width is 0, or lineIndent minus the first half of its offset is
        // non-negative and the width is under maxItems.
        item.visible = index >= 0 &&
            (
              currentLineMaxWidth == 0 ||
                lineIndent - IntPair.first(item.placementOffset) >= 0 &&
                currentLineMaxWidth < maxItems
            )
        return item
    }

    /**
     * Checks whether the current item fits and, if needed, recurses into the following line.
     */
    fun layoutRow(
        useMin: Boolean,
        itemIndex: Int,
        constraints: Long,
        currentItem: IntPair?,
        depth: Int,
        lineIndent: Int,
        currentLineMaxWidth: Int,
        overflowedLastLine: Boolean,
        cors: Boolean
    ): FitResult {

        val currentItemEndGeometry = lineIndent + currentLineMaxWidth
        // With no current item there is nothing to test, so both results are true.
        if (currentItem == null) {
            return FitResult(fitsCurrent = true, fitsNext = true)
        }
        // Checks run when the policy is Visible, or when depth is under maxDepth and the second
        // half of constraints still covers the item's second half; otherwise it reports a fit.
        if (
            policy.type() == Overflow.Type.Visible ||
            (depth < maxDepth && IntPair.second(constraints) - IntPair.second(currentItem.packedValue()) >= 0)
        ) {
            // The first item of a line is always tried; later ones need itemIndex below maxItems
            // and room in the first half.
            if (
                itemIndex == 0 ||
                (itemIndex < maxItems && IntPair.first(constraints) - IntPair.first(currentItem.packedValue()) >= 0)
            ) {
                // A new line starts past the wider of the line width and the item, e.g. indent 10,
                // width 30, item 40 gives 50.
                val nextIndent = lineIndent + maxOf(currentLineMaxWidth, IntPair.second(currentItem.packedValue()))
                // With cors true no next item is requested, so such a call never recurses, and
                // recursion goes at most two calls deep.
                val nextItem = if (!cors) policy.itemSize(useMin, depth, nextIndent) else null

                if (nextItem != null) {
                    // The next item wraps when it would reach maxItems or overflow the first half,
                    // e.g. room 100, current 60, gap 8, next 40 gives -8.
                    if (
                        itemIndex + 1 >= maxItems ||
                        IntPair.first(constraints) - IntPair.first(currentItem.packedValue()) - gap -
                            IntPair.first(nextItem.packedValue()) < 0
                    ) {
                        if (cors) {
                            return FitResult(fitsCurrent = true, fitsNext = true)
                        }
                        // Probes the new line with the first half reset from spacing and the
                        // second half reduced by offset and the larger of line width and item,
                        // e.g. 200 - 8 - 40 = 152.
                        val ans = layoutRow(
                            false,
                            0,
                            IntPair.pack(
                                PackedConstraints.firstMax(spacing),
                                IntPair.second(constraints) - offset -
                                    maxOf(currentLineMaxWidth, IntPair.second(currentItem.packedValue()))
                            ),
                            nextItem,
                            depth + 1,
                            nextIndent,
                            0,
                            true,
                            true
                        )
                        // Both results come from whether the probed line accepts more.
                        return FitResult(ans.fitsNext, ans.fitsNext)
                    }
                }
                return FitResult(fitsCurrent = false, fitsNext = false)
            }
            // When the item misses this line and the line already overflowed, it reports a fit
            // without probing further.
            if (overflowedLastLine) {
                return FitResult(fitsCurrent = true, fitsNext = true)
            }
            // Otherwise the item moves to a new line starting at the current end, with its first
            // half shrunk by gap.
            val ans = layoutRow(
                useMin,
                0,
                IntPair.pack(PackedConstraints.firstMax(spacing), IntPair.second(constraints) - offset - currentLineMaxWidth),
                IntPair.box(
                    IntPair.pack(
                        IntPair.first(currentItem.packedValue()) - gap,
                        IntPair.second(currentItem.packedValue())
                    )
                ),
                depth + 1,
                currentItemEndGeometry,
                0,
                true,
                false
            )
            return FitResult(true, ans.fitsNext)
        }
        return FitResult(fitsCurrent = true, fitsNext = true)
    }

    /**
     * visible is the only mutable field; placeItem overwrites it after the policy builds the
     * placement.
     */
    internal class ItemPlacement(
        val item: Measurable,
        val measure: Placeable,
        val placementOffset: Long,
        var visible: Boolean = true
    )

    /**
     * Tells whether items fit into the current line and into the next one.
     */
    internal class FitResult(
        val fitsCurrent: Boolean,
        val fitsNext: Boolean
    )
}
