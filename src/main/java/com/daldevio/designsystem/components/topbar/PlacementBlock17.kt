/*
 * Adapts a ConstraintMeasurer to a placement lambda: invoking it with a PlacementScope forwards
 * the held measurables and their placeable map to performLayout.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import unnamed.ConstraintMeasurer

private class PlacementBlock17(
    private val measurer: ConstraintMeasurer,
    private val measurables: List<Measurable?>,
    private val placeableMap: Map<Measurable?, Placeable?>
) : Function1<Placeable.PlacementScope, Unit> {
    override fun invoke(placementScope: Placeable.PlacementScope) {
        measurer.performLayout(placementScope, measurables, placeableMap)
    }
}
