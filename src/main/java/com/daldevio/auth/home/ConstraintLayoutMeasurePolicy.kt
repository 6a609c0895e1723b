/*
 * Measure policy for the constraint layout: each pass reads two states, asks the measurer for the
 * size and placements of the measurables, and reports that size with a placement block built from
 * the same results.
 */
package com.daldevio.auth.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import unnamed.ConstraintMeasurer

internal class ConstraintLayoutMeasurePolicy(
    private val stateA: MutableState<Boolean>,
    private val measurer: ConstraintMeasurer,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val revision: Int,
    private val remeasureState: MutableState<Boolean>
) : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        // A new map every pass; measurer.measure fills it and ConstraintLayoutPlacement reads it,
        // so placements never carry over between passes.
        val placements: MutableMap<Any, Any> = mutableMapOf()
        // Reading the states subscribes this measure pass to their changes
        stateA.value
        // Delegate to the measurer
        val size: IntSize = measurer.measure(constraints, layoutDirection,
            constraintSet, measurables, placements, revision)
        remeasureState.value
        // The layout takes exactly the size the measurer computed; placing happens later, using
        // the map filled above.
        return layout(size.width, size.height, placementBlock = ConstraintLayoutPlacement(measurer,
            measurables, placements))
    }
}
