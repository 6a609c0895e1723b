/*
 * Sizes its single child to a fraction of the incoming maximum size along the axes allowed by the
 * orientation, leaving the other axis's constraints unchanged. It then lays out at the child's
 * size and places the child at the origin.
 */
package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.unit.Constraints

/**
 * A [LayoutModifierNode] that allows you to set a size that is a fraction of the maximum width/height.
 * Can also be vertical or horizontal.
 */
class FractionalSizeModifier(
    var orientation: b36,
    var fraction: Float,
) : Modifier.Node(), LayoutModifierNode {

    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult {
        val widthMin: Int
        val widthMax: Int

        // Only a bounded width is scaled, because an unbounded maximum has no finite fraction. For
        // example, fraction 0.5 and maxWidth 301 round to 151, and a minWidth of 200 would raise
        // that to 200.
        if (constraints.hasBoundedWidth && orientation != b36.Vertical) {
            val width = Math.round(fraction * constraints.maxWidth)
                .coerceIn(constraints.minWidth, constraints.maxWidth)
            widthMin = width
            widthMax = width
        } else {
            widthMin = constraints.minWidth
            widthMax = constraints.maxWidth
        }

        val heightMin: Int
        val heightMax: Int

        // Mirrors the width rule, skipping the Horizontal orientation.
        if (constraints.hasBoundedHeight && orientation != b36.Horizontal) {
            val height = Math.round(fraction * constraints.maxHeight)
                .coerceIn(constraints.minHeight, constraints.maxHeight)
            heightMin = height
            heightMax = height
        } else {
            heightMin = constraints.minHeight
            heightMax = constraints.maxHeight
        }

        // Equal min and max on a scaled axis force the child to exactly that size.
        val placeable = measurable.measure(
            Constraints(widthMin, widthMax, heightMin, heightMax)
        )
        return layout(placeable.width, placeable.height) {
            placeable.placeRelative(0, 0)
        }
    }
}
