/*
 * Packs what a placement pass needs into a function object. When it is called with a placement
 * scope, it hands the measurer that scope together with the stored measurables and the placeables
 * map.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable

import unnamed.ConstraintMeasurer

internal class ConstraintPlacementBlock(
    private val measurer: ConstraintMeasurer,
    private val measurables: List<Measurable>,
    private val placeableMap: Map<Any, Placeable>
) : (Placeable.PlacementScope) -> Unit {

    override fun invoke(placementScope: Placeable.PlacementScope) {
        measurer.performLayout(placementScope, measurables, placeableMap)
    }
}
