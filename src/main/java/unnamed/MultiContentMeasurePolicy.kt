/*
 * Adapts a MultiContentMeasurePolicy to Compose's single-list MeasurePolicy so that it can drive a
 * layout node. Each override ignores the measurables list it is given and passes the wrapped
 * policy a value built from the current scope. The constraints, width or height is passed through
 * unchanged. As a data class, two wrappers around equal policies compare equal.
 */
package unnamed

import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

/**
 * A [MeasurePolicy] that passes measuring and intrinsics to [measurePolicy], handing it the
 * measurables obtained from the scope by [splitSlotsFromLayoutId].
 * @param measurePolicy Measure policy for all the content passed as individual composables
 */
data class MultiContentMeasurePolicyImpl(val measurePolicy: MultiContentMeasurePolicy) :
    MeasurePolicy {
    /**
     * The with block puts the wrapped policy's member extension in scope. this@measure names this
     * MeasureScope, so the wrapped measure runs in the same scope and its result is returned
     * directly.
     */
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult = with(measurePolicy) { measure(splitSlotsFromLayoutId(this@measure), constraints) }

    /**
     * The same delegation is used for all four intrinsics. The scope is passed in place of the
     * measurables list, and the height or width is passed through unchanged.
     */
    override fun IntrinsicMeasureScope.minIntrinsicWidth(measurables: List<IntrinsicMeasurable>, height: Int): Int =
        with(measurePolicy) { minIntrinsicWidth(splitSlotsFromLayoutId(this@minIntrinsicWidth), height) }

    override fun IntrinsicMeasureScope.minIntrinsicHeight(measurables: List<IntrinsicMeasurable>, width: Int): Int =
        with(measurePolicy) { minIntrinsicHeight(splitSlotsFromLayoutId(this@minIntrinsicHeight), width) }

    override fun IntrinsicMeasureScope.maxIntrinsicWidth(measurables: List<IntrinsicMeasurable>, height: Int): Int =
        with(measurePolicy) { maxIntrinsicWidth(splitSlotsFromLayoutId(this@maxIntrinsicWidth), height) }

    override fun IntrinsicMeasureScope.maxIntrinsicHeight(measurables: List<IntrinsicMeasurable>, width: Int): Int =
        with(measurePolicy) { maxIntrinsicHeight(splitSlotsFromLayoutId(this@maxIntrinsicHeight), width) }
}
