/*
 * Packages a placement pass as a function object that a layout can run once it has a placement
 * scope.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import unnamed.ConstraintMeasurer

private class ConstraintLayoutPlacement(
    private val measurer: ConstraintMeasurer,
    private val measurables: List<Measurable>,
    private val placeableMap: Map<Measurable, Placeable?>
) : (Placeable.PlacementScope) -> Unit {

    override fun invoke(scope: Placeable.PlacementScope) {
        // Each call hands the measurer the same lists and map that were given at construction.
        measurer.place(scope, measurables, placeableMap)
    }
}
