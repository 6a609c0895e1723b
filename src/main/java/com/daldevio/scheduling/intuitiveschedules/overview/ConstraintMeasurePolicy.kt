package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

import unnamed.kwd

/**
 * Measure policy that measures and places the constraint components of the schedules overview header.
 *
 * It is inlined from ConstraintLayout's implementation.
 *
 * @property remeasureRequesterState State variable read before measuring
 * @property measurer The measurer that performs measurement and placement
 * @property constraintSet The set of constraints to apply to UI elements
 * @property optimizationLevel Integer value passed to the measurer
 * @property placementRequesterState State variable read after measuring
 */
class ConstraintMeasurePolicy(
    private val remeasureRequesterState: MutableState<Boolean>,
    private val measurer: kwd,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val placementRequesterState: MutableState<Boolean>,
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // A new map is made for every measure pass. The same map filled while measuring is handed
        // to placement below, so both steps see the same placeables.
        val placeableMap = LinkedHashMap<Measurable, Placeable>()
        // The value is unused. The read subscribes this measure pass, so toggling the state forces
        // a remeasure.
        remeasureRequesterState.value

        val size =
            measurer.r(
                constraints,
                layoutDirection,
                constraintSet,
                measurables,
                placeableMap,
                optimizationLevel,
            )
        // Also read only to subscribe; its value is ignored.
        placementRequesterState.value
        return layout(size.width, size.height) { measurer.q(this, measurables, placeableMap) }
    }
}
