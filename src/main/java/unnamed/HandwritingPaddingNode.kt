/*
 * Lays out a child that is larger than the node's reported size by the handwriting bounds offsets
 * on every side. The child's area reaches past the node's bounds, while the parent sees only the
 * inner size.
 */
package unnamed

import androidx.compose.foundation.text.handwriting.HandwritingBoundsHorizontalOffset
import androidx.compose.foundation.text.handwriting.HandwritingBoundsVerticalOffset
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.offset

internal class HandwritingPaddingNode(
    isEnabled: () -> Boolean
) : HandwritingNode(isEnabled), LayoutModifierNode {

    /**
     * Returning true makes the node invalidate whenever its modifier element is updated.
     */
    override val shouldAutoInvalidate: Boolean
        get() = true

    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult {
        val horizontalPadding = HandwritingBoundsHorizontalOffset.roundToPx()

        val verticalPadding = HandwritingBoundsVerticalOffset.roundToPx()

        // Measure the child larger by the padding, then report a size without it
        val placeable = measurable.measure(
            constraints.offset(
                horizontal = horizontalPadding * 2,
                vertical = verticalPadding * 2
            )
        )

        // Example: a vertical offset that rounds to 10px, with a child measured 140px high,
        // reports 120px. Placing the child at -10 keeps its inner content at the node's origin.
        val height = placeable.height - (verticalPadding * 2)

        return layout(
            height = height,
            width = placeable.width - (horizontalPadding * 2)
        ) {
            placeable.placeRelative(x = -horizontalPadding, y = -verticalPadding)
        }
    }
}
