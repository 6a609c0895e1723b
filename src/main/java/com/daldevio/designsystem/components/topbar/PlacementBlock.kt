/*
 * Returns a placement lambda that forwards its PlacementScope, the measurables and the placeables
 * map to the measurer's place call.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import unnamed.ConstraintMeasurer

private fun PlacementBlock(
    measurables: List<Measurable>,
    placeables: MutableMap<Any?, Placeable>,
    constraintLayoutMeasureScope: ConstraintMeasurer
) =
    fun Placeable.PlacementScope.() {
        constraintLayoutMeasureScope.place(
            this,
            measurables,
            placeables
        )
    }
