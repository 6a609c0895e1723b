/*
 * Runs the placement step of a constraint layout by handing the placement scope, the measured
 * children and their placeables unchanged to measurer.performLayout on each call.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable

import unnamed.ConstraintMeasurer

/**
 * Places the measured children of the constraint layout through [measurer].
 * */
class OtaInProgressConstraintPlacement(
    private val measurer: ConstraintMeasurer,
    private val measurables: List<Measurable>,
    private val placeableMap: Map<Measurable, Placeable>,
) : Function1<Placeable.PlacementScope, Unit> {

    override fun invoke(placementScope: Placeable.PlacementScope) {
        measurer.performLayout(placementScope, measurables, placeableMap)
    }
}
