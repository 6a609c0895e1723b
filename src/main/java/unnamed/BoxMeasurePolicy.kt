/*
 * Measures every child against the incoming constraints and lays them out stacked. The layout is
 * as large as the widest and tallest child, and every child goes at the start-top corner. Children
 * are placed in list order, so later ones draw over earlier ones.
 */
package unnamed

import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.unit.Constraints

internal object BoxMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult = when {
        // Size the Box to the union of all the children sizes.
        measurables.isEmpty() -> layout(0, 0) {}
        // A single child gives the same result as the general branch, but this branch skips
        // building a list and running the size loop.
        measurables.size == 1 -> {
            val placeable = measurables[0].measure(constraints)
            layout(placeable.width, placeable.height) {
                placeable.placeRelative(0, 0)
            }
        }
        else -> {
            // Every child gets the parent's constraints unchanged, so any minimum size passes
            // straight through to each child.
            val placeables = measurables.map { it.measure(constraints) }
            var boxWidth = 0
            var boxHeight = 0
            placeables.forEach {
                // For example, children of 40x10 and 20x30 give a box of 40x30.
                boxWidth = maxOf(boxWidth, it.width)
                boxHeight = maxOf(boxHeight, it.height)
            }
            layout(boxWidth, boxHeight) {
                placeables.forEach {
                    // placeRelative mirrors positions in right-to-left layouts, so (0, 0) is
                    // always the start edge.
                    it.placeRelative(0, 0)
                }
            }
        }
    }
}
