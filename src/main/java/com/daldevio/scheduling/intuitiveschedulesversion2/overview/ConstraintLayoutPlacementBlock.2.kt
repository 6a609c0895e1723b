package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import unnamed.ConstraintMeasurer

private class ConstraintLayoutPlacementBlock(
    private val measurer: ConstraintMeasurer,
    private val measurables: List<Measurable>,
    private val placeableMap: Map<Measurable, Placeable?>
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(placementScope: Placeable.PlacementScope) {
        // Each placement pass hands all measurables and their placeables, which may be null, to
        // the measurer unchanged.
        measurer.performLayout(placementScope, measurables, placeableMap)
    }
}
