/*
 * Placement block that runs measurer.performLayout with the measurables and placeable map captured
 * at construction, reusing them on every placement pass.
 */
package com.daldevio.awaymode.locationsetup

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable

import unnamed.LayoutMeasurer

class ConstraintLayoutPlacement(
    private val measurer: LayoutMeasurer,
    private val measurables: List<Measurable>,
    private val placeableMap: Map<Any, Placeable>
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) {
        measurer.performLayout(
            scope,
            measurables,
            placeableMap
        )
    }
}
