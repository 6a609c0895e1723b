/*
 * Supplies a measure policy that passes the parent's constraints unchanged to each child and
 * places later children last, so they draw over earlier ones.
 */
package unnamed

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

// Stacks all children at the top-left corner, sized to the largest child.
object SimpleLayoutMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        val placeables = measurables.map { measurable ->
            measurable.measure(constraints)
        }
        // With no children both folds stay 0, giving a 0 by 0 layout; width and height may come
        // from different children, so children of 40x10 and 20x30 give 40x30.
        val width = placeables.fold(0) { acc, placeable ->
            maxOf(acc, placeable.width)
        }
        val height = placeables.fold(0) { acc, placeable ->
            maxOf(acc, placeable.height)
        }

        return layout(width, height) {
            placeables.forEach { placeable ->
                placeable.place(0, 0)
            }
        }
    }
}
