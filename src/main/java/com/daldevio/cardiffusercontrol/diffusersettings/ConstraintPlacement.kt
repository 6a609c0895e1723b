/*
 * A placement lambda that, inside the measurer's scope, calls performLayout on the placement scope
 * with the stored measurables and their measured placeables.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import unnamed.ConstraintMeasurer

class ConstraintPlacement(
    private val measurer: ConstraintMeasurer,
    private val measurables: List<Measurable>,
    private val placeableMap: Map<Measurable, Placeable>,
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(placementScope: Placeable.PlacementScope) {
        with(measurer) {
            placementScope.performLayout(measurables, placeableMap)
        }
    }
}
