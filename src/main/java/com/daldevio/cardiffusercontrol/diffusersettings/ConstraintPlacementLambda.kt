/*
 * Placement block for the constraint layout. It passes the placement scope, the measurables and
 * the placeable map filled during measure to measurer.placeChildren.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable

import unnamed.ConstraintMeasurer

class ConstraintPlacementLambda(private val measurer: ConstraintMeasurer, private val measurables: List<@JvmSuppressWildcards Measurable>, private val placeableMap: Map<Any, Placeable>) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(getPlacementScope: Placeable.PlacementScope) {
        measurer.placeChildren(getPlacementScope, measurables, placeableMap)
    }
}
