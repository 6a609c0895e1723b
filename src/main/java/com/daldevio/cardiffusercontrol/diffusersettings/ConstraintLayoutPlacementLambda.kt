/*
 * Places children during layout by passing the placement scope, the measurables and the map of
 * their placeables to measurer.place; the map must already hold the measured results.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import unnamed.ConstraintMeasurer

class ConstraintLayoutPlacementLambda(
    private val measurer: ConstraintMeasurer,
    private val measurables: List<Measurable>,
    private val placeableMap: MutableMap<Measurable, Placeable>
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) {
        measurer.place(scope, measurables, placeableMap)
    }
}
