/*
 * Measures the constraint layout's children through a ConstraintMeasurer, reports the resulting
 * size and hands placement to ConstraintLayoutPlacementBlock. A new placeable map is created on
 * each pass and shared between the measurer call and the placement block. Reading both requester
 * states here means that writing them, as ConstraintLayoutRemeasure does by flipping its Boolean,
 * makes Compose run this measure again.
 */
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
 * MeasurePolicy as implemented within ConstraintLayout.
 */
internal class ConstraintLayoutMeasurePolicy(
    private val remeasureRequesterState: MutableState<Boolean>,
    private val measurer: ConstraintMeasurer,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val layoutRequesterState: MutableState<Boolean>
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // New on every pass, so placeables from an earlier pass never reach this pass's placement
        // block.
        val placeableMap = mutableMapOf<Measurable, Placeable>()

        // Read only so that the state is observed during measurement
        remeasureRequesterState.value

        val layoutSize = measurer.measureLayout(
            constraints = constraints,
            layoutDirection = layoutDirection,
            constraintSet = constraintSet,
            measurables = measurables,
            placeableMap = placeableMap,
            optimizationLevel = optimizationLevel
        )

        // Read after measuring, only so that writes to this state are observed and invalidate this
        // measurement.
        layoutRequesterState.value

        // The measurer's size is used unchanged as the layout's width and height.
        val width = layoutSize.width
        val height = layoutSize.height

        return layout(
            width,
            height,
            placementBlock = ConstraintLayoutPlacementBlock(
                measurer,
                measurables,
                placeableMap
            )
        )
    }
}
