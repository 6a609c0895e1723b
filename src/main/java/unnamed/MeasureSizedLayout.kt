/*
 * Measures the child with the incoming constraints, then takes the full maxWidth. The height is
 * sizeHolder.size truncated to an Int, so 120.7 gives 120. If that size is NaN, the child's own
 * measured height is used instead. The child is placed at the origin.
 */
package unnamed

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

class MeasureSizedLayout(
    private val sizeHolder: ItemSizeHolder
) : (MeasureScope, Measurable, Constraints) -> MeasureResult {
    override fun invoke(
        measureScope: MeasureScope,
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult {
        val placeable = measurable.measure(constraints)
        val size = sizeHolder.size.takeIf {
            it.isNaN().not()
        }?.toInt() ?: placeable.height
        return measureScope.layout(
            width = constraints.maxWidth,
            height = size,
            placementBlock = {
                placeable.place(0, 0)
            }
        )
    }
}
