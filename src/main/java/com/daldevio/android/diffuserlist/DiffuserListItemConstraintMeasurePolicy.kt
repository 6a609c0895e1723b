/*
 * Measures and places the item's children by delegating both steps to a LayoutMeasurer with a
 * fixed constraint set and optimization level. Reading two boolean states during measure ties this
 * pass to them, so toggling either one triggers a new measurement. The placeables that
 * measureLayout puts into the map are the ones placeLayout later uses.
 */
package com.daldevio.android.diffuserlist

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import unnamed.LayoutMeasurer

class DiffuserListItemConstraintMeasurePolicy(
    private val remeasureRequesterState: MutableState<Boolean>,
    private val measurer: LayoutMeasurer,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val layoutInvalidationState: MutableState<Boolean>,
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // A new map for each pass; LinkedHashMap keeps insertion order during placement.
        val placeableMap = LinkedHashMap<Measurable, Placeable>()
        // State reads subscribe this measure pass to their changes
        remeasureRequesterState.value
        val layoutSize = measurer.measureLayout(
            constraints,
            this.layoutDirection,
            constraintSet,
            measurables,
            placeableMap,
            optimizationLevel,
        )
        // Read after measureLayout, subscribing this pass to invalidation as well.
        layoutInvalidationState.value
        return layout(
            layoutSize.width,
            layoutSize.height
        ) {
            // Runs in the placement phase using the placeables filled in during measurement above.
            measurer.placeLayout(
                this,
                measurables,
                placeableMap
            )
        }

    }
}
