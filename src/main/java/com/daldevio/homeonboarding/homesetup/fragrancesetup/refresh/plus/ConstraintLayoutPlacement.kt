/*
 * Bundles a ConstraintMeasurer with the measurables and their placeables so it can be passed
 * wherever a PlacementScope lambda is expected; each call delegates placement to that measurer.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.plus

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable

import unnamed.ConstraintMeasurer

// Placement block for ConstraintLayout that hands the placement over to the measurer.
class ConstraintLayoutPlacement(
    private val measurer: ConstraintMeasurer,
    private val measurables: List<Measurable>,
    private val placeableMap: Map<Measurable, Placeable>
) : ( androidx.compose.ui.layout.Placeable.PlacementScope ) -> Unit {
    override fun invoke(scope: androidx.compose.ui.layout.Placeable.PlacementScope) {
        measurer.place(scope, measurables, placeableMap)
    }
}
