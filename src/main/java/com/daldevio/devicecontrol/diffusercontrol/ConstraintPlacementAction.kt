/*
 * Wraps a placement call as a function over Placeable.PlacementScope: each invoke hands the scope,
 * the stored measurables and placeableMap to measurer.place. The map is stored by reference, so
 * place receives whatever the map contains when invoke runs, not what it contained at
 * construction.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import unnamed.ConstraintMeasurer

class ConstraintPlacementAction(
    private val measurer: ConstraintMeasurer,
    private val measurables: List<Measurable>,
    private val placeableMap: MutableMap<Measurable, Placeable>,
) : (Placeable.PlacementScope) -> Unit {

    override fun invoke(scope: Placeable.PlacementScope) {
        measurer.place(scope, measurables, placeableMap)
    }
}
