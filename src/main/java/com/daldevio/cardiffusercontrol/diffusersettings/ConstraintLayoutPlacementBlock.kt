/*
 * Runs the placement step as a function object. When Compose invokes it, it calls the measurer's
 * placeChildren in the given placement scope, using the measurables and the placeable map from the
 * same measure pass.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import unnamed.ConstraintMeasurer

/**
 * Places the measured children of the constraint layout.
 */
internal class ConstraintLayoutPlacementBlock(
    private val measurer: ConstraintMeasurer,
    private val measurables: List<Measurable>,
    private val placeableMap: MutableMap<Measurable, Placeable>
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(placementScope: Placeable.PlacementScope) {
        // with(measurer) brings the measurer's member extension placeChildren into scope so it can
        // be called on placementScope.
        with(measurer) {
            placementScope.placeChildren(
                measurables,
                placeableMap
            )
        }
    }
}
