/*
 * Wraps a placement step as a function value: when invoked in a placement scope, it hands that
 * scope, the measurables and their placeable map to measurer.q.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import unnamed.ConstraintMeasurer

class ConstraintPlacementAction(
    private val measurer: ConstraintMeasurer,
    private val measurables: List<Measurable>,
    private val placeableMap: Map<Measurable, Placeable?>,
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) {
        measurer.q(scope, measurables, placeableMap)
    }
}
