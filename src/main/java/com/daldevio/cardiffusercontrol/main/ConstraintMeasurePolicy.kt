/*
 * Measures a constraint layout's children by handing the measure phase to a shared
 * ConstraintMeasurer and returning a layout whose placement runs through the same measurer. The
 * map of placeables built in one measure pass goes, with the measurable list, into
 * ConstraintPlacementAction, so placement uses what that pass measured.
 */
package com.daldevio.cardiffusercontrol.main

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import unnamed.ConstraintMeasurer
import unnamed.ConstraintSetSnapshot

class ConstraintMeasurePolicy(
    private val startState: MutableState<ConstraintSetSnapshot?>,
    private val measurer: ConstraintMeasurer,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val flags: Int,
    private val endState: MutableState<ConstraintSetSnapshot?>,
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // A fresh map each pass is passed into performMeasure as a mutable map, then given
        // unchanged to the placement block below.
        val placeableMap: MutableMap<Measurable, Placeable?> = mutableMapOf()
        val constraintMeasurer: ConstraintMeasurer = measurer
        // Reading these states subscribes the measure pass to their changes.
        val start = startState.value
        // The size returned here becomes this layout's width and height.
        val size: IntSize = constraintMeasurer.performMeasure(
            constraints,
            layoutDirection,
            constraintSet,
            measurables,
            placeableMap,
            flags
        )

        val end = endState.value
        // Placement is deferred: the block runs only when Compose places this layout, using the
        // map from this measure pass.
        return layout(
            size.width,
            size.height,
            placementBlock = ConstraintPlacementAction(measurer, measurables, placeableMap)
        )
    }
}
