/*
 * Function object for the placement phase: invoked with a placement scope, it passes that scope,
 * the measurables and their already measured placeables to the measurer's performLayout.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable

import unnamed.ConstraintMeasurer

private class SetLightStepPlacementBlock(
    private val measurer: ConstraintMeasurer,
    private val measurables: List<Measurable>,
    private val placeableMap: Map<Measurable, Placeable>
) : Function1<Placeable.PlacementScope, Unit> {
    override fun invoke(p1: Placeable.PlacementScope) {
        measurer.performLayout(
            p1,
            measurables,
            placeableMap
        )
    }
}
