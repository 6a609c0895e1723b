/*
 * Placement block that hands the scope, the measurables and the placeable map to the performLayout
 * method of a LayoutMeasurer.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable

import unnamed.LayoutMeasurer

class PlacementAction(val measurer: LayoutMeasurer?, val measurables: List<Measurable>, val placeableMap: MutableMap<Measurable, Placeable>?) :
    Function1<Placeable.PlacementScope, Unit> {
    override fun invoke(p1: Placeable.PlacementScope) {
        // The !! throws NullPointerException when measurer is null.
        measurer!!.performLayout(p1, measurables, placeableMap)
    }
}
