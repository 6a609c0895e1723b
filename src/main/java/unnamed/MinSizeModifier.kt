/*
 * Measures the child with the incoming constraints, then, while the node is attached and the
 * MinSizeLocal.key composition local is true, widens the reported size to at least
 * MinSizeLocal.size and centres the child inside.
 */
package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.unit.Constraints
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Grows the measured size to the minimum size when enforcement is enabled,
 * keeping the content centered.
 */
internal class MinSizeModifier : Modifier.Node(), LayoutModifierNode, CompositionLocalConsumerModifierNode {

    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult {
        // The isAttached check comes first so the short-circuit skips reading the composition
        // local on a detached node.
        val applyMinSize = isAttached && currentValueOf(MinSizeLocal.key)
        val minSize = MinSizeLocal.size

        val placeable = measurable.measure(constraints)

        val width = if (applyMinSize) max(placeable.width, minSize.width.roundToPx())
        else placeable.width

        val height = if (applyMinSize) max(placeable.height, minSize.height.roundToPx())
        else placeable.height

        return layout(width, height) {
            // Offsets halve the extra space: width 49 with a 30-pixel child gives 9.5, which
            // roundToInt turns into 10.
            val horizontalCenter = (width - placeable.width) / 2f
            val verticalCenter = (height - placeable.height) / 2f
            placeable.placeRelative(horizontalCenter.roundToInt(), verticalCenter.roundToInt())
        }
    }
}
