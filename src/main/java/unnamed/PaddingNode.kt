/*
 * A layout modifier node that shrinks the incoming constraints by the padding, measures the child,
 * then grows the result back by the padding within the original bounds.
 */
package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.offset

class PaddingNode(
    var startPadding: Dp,
    var topPadding: Dp,
    var endPadding: Dp,
    var bottomPadding: Dp,
    var reverseLayout: Boolean
) : LayoutModifierNode, Modifier.Node() {

    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult {
        val horizontal = startPadding.roundToPx() + endPadding.roundToPx()
        val vertical = topPadding.roundToPx() + bottomPadding.roundToPx()

        // offset subtracts the padding from min and max, not below zero: with density 1, maxWidth
        // 100 and 8 dp start and end, the child gets max 84.
        val placeable = measurable.measure(constraints.offset(-horizontal, -vertical))
        // constrainWidth clamps the padded size into the original range, so an 84-wide child
        // yields 100.
        val width = constraints.constrainWidth(placeable.width + horizontal)
        val height = constraints.constrainHeight(placeable.height + vertical)
        return layout(width, height) {
            // When reverseLayout is true, placeRelative mirrors the x offset in right-to-left
            // layouts; otherwise place uses it as given.
            if (reverseLayout) {
                placeable.placeRelative(startPadding.roundToPx(), topPadding.roundToPx())
            } else {
                placeable.place(startPadding.roundToPx(), topPadding.roundToPx())
            }
        }
    }
}
