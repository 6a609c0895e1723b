/*
 * Wraps a measurer, its measurables and their placeables, so that placement needs one call that
 * passes all three to performLayout.
 */
package com.daldevio.auth.home

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable

import unnamed.ConstraintMeasurer

private class ConstraintPlacementBlock(
    private val measurer: ConstraintMeasurer, private val measurables: List<Measurable>, private val placeableMap: Map<Measurable, Placeable>,
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(placementScope: Placeable.PlacementScope) {
        measurer.performLayout(placementScope, measurables, placeableMap)
    }
}
