/*
 * A single shared measure policy that stacks every child at the start-top corner. It sizes itself
 * to the largest child on each axis, clamped to the incoming constraints. Children are measured
 * with the parent's constraints unchanged. Its intrinsics come from the IntrinsicMeasurePolicy
 * base class, which is given the message string.
 */
package unnamed

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth

object UndefinedIntrinsicsMeasurePolicy :
    IntrinsicMeasurePolicy("Undefined intrinsics block and it is required") {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        when {
            // With no children, the layout takes the minimum allowed size. For example, width
            // 0..100 and height 20..50 gives 0x20.
            measurables.isEmpty() -> return layout(constraints.minWidth, constraints.minHeight) {}
            measurables.size == 1 -> {
                val placeable = measurables[0].measure(constraints)
                return layout(
                    constraints.constrainWidth(placeable.width),
                    constraints.constrainHeight(placeable.height)
                ) {
                    // The child gets its own graphics layer. Relative placement puts x=0 at the
                    // start edge, which mirrors in right-to-left layouts.
                    placeable.placeRelativeWithLayer(0, 0)
                }
            }
            else -> {
                val placeables = ArrayList<Placeable>(measurables.size)
                for (i in measurables.indices) {
                    placeables += measurables[i].measure(constraints)
                }

                // Size to the largest child on each axis
                var maxWidth = 0
                // For example, children of 30x80 and 50x40 give 50x80, which is then clamped to
                // the constraints.
                var maxHeight = 0
                for (i in placeables.indices) {
                    val placeable = placeables[i]
                    maxWidth = maxOf(placeable.width, maxWidth)
                    maxHeight = maxOf(placeable.height, maxHeight)
                }
                return layout(
                    constraints.constrainWidth(maxWidth),
                    constraints.constrainHeight(maxHeight)
                ) {
                    // Children are placed in list order, so later children draw over earlier ones.
                    for (i in placeables.indices) {
                        placeables[i].placeRelativeWithLayer(0, 0)
                    }
                }
            }
        }
    }
}
