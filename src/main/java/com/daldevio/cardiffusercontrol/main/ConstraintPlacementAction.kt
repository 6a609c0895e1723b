/*
 * Placement block for the constraint layout: when Compose places it, the placement scope goes to
 * the measurer with the measurables and the placeables recorded during measuring, so it belongs to
 * one measure pass.
 */
package com.daldevio.cardiffusercontrol.main

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import unnamed.ConstraintMeasurer

class ConstraintPlacementAction(
    private val measurer: ConstraintMeasurer,
    private val measurables: List<Measurable>,
    private val placeableMap: Map<Measurable, Placeable?>,
) : Function1<Placeable.PlacementScope, Unit> {
    override operator fun invoke(hook: Placeable.PlacementScope) {
        measurer.performLayout(hook, measurables, placeableMap)
    }
}
