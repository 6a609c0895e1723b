/*
 * Measures the constraint layout's children through a ConstraintMeasurer, which fills a map of
 * placeables. The same map is then handed to ConstraintPlacementLambda for the placement step.
 * Both states are read during measure, so a write to either one triggers a new measure pass.
 * ConstraintResetLambda flips remeasureRequesterState for this purpose.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

import unnamed.ConstraintMeasurer

class ConstraintMeasurePolicy(private val remeasureState: MutableState<Unit>, private val measurer: ConstraintMeasurer, private val constraintSet: ConstraintSetForInlineDsl, private val optimizationLevel: Int, private val remeasureRequesterState: MutableState<Boolean>) : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<@JvmSuppressWildcards Measurable>, constraints: Constraints): MeasureResult {
        // A fresh map is created on each pass, so placeables from an earlier measure never reach
        // placement.
        val placeableMap = LinkedHashMap<Any, Placeable>()
        // Read so that content changes trigger a new measure pass.
        remeasureState.value
        val finalSize = measurer.measure(constraints, layoutDirection, constraintSet, measurables, placeableMap, optimizationLevel)
        // Read so that helper changes trigger a new measure pass.
        remeasureRequesterState.value
        // The layout size is taken directly from the measurer's result.
        return layout(width = finalSize.width, height = finalSize.height, placementBlock = ConstraintPlacementLambda(measurer, measurables, placeableMap))
    }
}
