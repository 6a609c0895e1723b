/*
 * Measures and places the children of a constraint layout by delegating to a measurer with a fixed
 * constraint set and optimization level. Each pass fills a new map with placeables and sizes the
 * layout to what the measurer returns. The placement block then lets the measurer position each
 * child from that map.
 */
package com.daldevio.smarthome.alexa

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import unnamed.ConstraintMeasurer

class InitialProgressMeasurePolicy(
    private val remeasureRequesterState: MutableState<Boolean>,
    private val measurer: ConstraintMeasurer,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val contentTrackerState: MutableState<Unit>
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // performMeasure fills this map and performLayout reads it back, so both calls must
        // receive the same instance.
        val placeableMap = LinkedHashMap<Measurable, Placeable>()

        // Reads the states so that their changes trigger a new measurement
        remeasureRequesterState.value
        val size = measurer.performMeasure(
            constraints,
            layoutDirection,
            constraintSet,
            measurables,
            placeableMap,
            optimizationLevel
        )

        contentTrackerState.value
        return layout(
            size.width,
            size.height
        ) {
            measurer.performLayout(this, measurables, placeableMap)
        }
    }
}
