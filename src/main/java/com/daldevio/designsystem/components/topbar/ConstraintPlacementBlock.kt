/*
 * Lays out children that were already measured when used as a placement lambda, by handing the
 * scope, the measurables and their placeables to the measurer.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable

import unnamed.ConstraintMeasurer

class ConstraintPlacementBlock(private val measurer: ConstraintMeasurer, private val measurables: List<Measurable>, private val placeableMap: Map<Measurable, Placeable>) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) {
        // Positions and order come entirely from the measurer.
        measurer.place(
            placeableScope = scope, measurables = measurables, measuredMap = placeableMap
        )
    }
}
