/*
 * Holds one layout pass's measurer, measurables and placeables so the placement step can be handed
 * over as a function taking a PlacementScope.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable

import unnamed.ConstraintMeasurer

internal class ChangeAwayModePlacementCallback(
    private val measurer: ConstraintMeasurer,
    private val measurables: List<Measurable>,
    private val placeableMap: Map<Measurable, Placeable>
) {
    /**
     * Forwards the given scope and the stored lists to performLayout unchanged.
     */
    operator fun invoke(scope: Placeable.PlacementScope) {
        measurer.performLayout(
            placementScope = scope,
            measurables = measurables,
            placeableMap = placeableMap
        )
    }
}
