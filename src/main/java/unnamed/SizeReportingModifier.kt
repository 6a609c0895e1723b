/*
 * Records the constraints a layout is measured with in a state flow, and measures and places the
 * child with them unchanged. awaitSize maps that flow to TargetSize values, skips any that do not
 * convert, and returns the first that does. updateSize can push constraints without a layout pass.
 */
package unnamed

import androidx.compose.ui.layout.LayoutModifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

/**
 * A [LayoutModifier] that records the constraints it is measured with and
 * resolves them to a [TargetSize] on request.
 */
internal class SizeReportingModifier : SizeSource, LayoutModifier {
    /**
     * Starts at ZeroConstraints; as a StateFlow it keeps only the latest value and ignores an
     * assignment equal to the current one.
     */
    private val sizeState = MutableStateFlow(ZeroConstraints)

    // Suspends until the recorded constraints convert to a size.
    override suspend fun awaitSize(): TargetSize = PageSizeFlow(sizeState).first()

    private fun placeChild(placeable: Placeable, placementScope: Placeable.PlacementScope) {
        with(placementScope) {
            placeable.place(0, 0)
        }
    }

    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        // Stored before measuring, so a waiting awaitSize sees each new set of constraints.
        this@SizeReportingModifier.sizeState.value = constraints
        val placeable = measurable.measure(constraints)
        return layout(placeable.width, placeable.height) {
            placeChild(placeable, this)
        }
    }

    fun updateSize(size: Long) {
        sizeState.value = Constraints(size)
    }

    private class PageSizeFlow(private val flow: Flow<Constraints>) : Flow<TargetSize> {
        override suspend fun collect(collector: FlowCollector<TargetSize>) {
            flow.collect(PageSizeCollector(collector))
        }
    }

    private class PageSizeCollector(private val collector: FlowCollector<TargetSize>) : FlowCollector<Constraints> {
        override suspend fun emit(value: Constraints) {
            // A null result is dropped, so first() keeps waiting for a later value that converts.
            val size = value.toTargetSizeOrNull()

            size?.let {
                collector.emit(it)
            }
        }
    }
}
