package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

import unnamed.ConstraintMeasurer

/**
 * Measure policy for the diffuser info constraint layout. Measures the content through the
 * measurer and lays it out with the resulting size.
 */
internal class DiffuserInfoMeasurePolicy(
    val contentTracker: MutableState<Unit>,
    val measurer: ConstraintMeasurer,
    val constraintSet: ConstraintSetForInlineDsl,
    val optimizationLevel: Int,
    val remeasureRequesterState: MutableState<Boolean>
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // A fresh map on each pass, filled by performMeasure, so placement never sees placeables
        // from an earlier measure. LinkedHashMap keeps insertion order.
        val placeables = LinkedHashMap<Measurable, Placeable>()
        // Read the content tracker so that content changes invalidate this measurement.
        contentTracker.value
        val size =
            measurer.performMeasure(
                constraints,
                layoutDirection,
                constraintSet,
                measurables,
                placeables,
                optimizationLevel
            )
        // Read tracked state to ensure measure is invalidated on changes (even if the current
        // measure was a skip/cache).
        remeasureRequesterState.value
        // The size comes from the measurer, and placement is deferred to the block, which reuses
        // this pass's measurables and placeables.
        return layout(size.width, size.height, DiffuserInfoPlacementBlock(measurer, measurables, placeables))
    }
}
