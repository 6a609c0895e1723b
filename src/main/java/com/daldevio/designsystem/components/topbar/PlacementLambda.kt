/*
 * Wraps a layout placement pass as a function object that hands its captured measurables and
 * placeable map to the measurer.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.ui.layout.Placeable
import unnamed.ConstraintMeasurer

internal class PlacementLambda(
    private val measurer: ConstraintMeasurer,
    private val measurables: List<*>,
    private val placeableMap: Map<*, *>
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(placementScope: Placeable.PlacementScope) {
        // All positioning is delegated to performLayout, using the lists fixed at construction.
        measurer.performLayout(placementScope, measurables, placeableMap)
    }
}
