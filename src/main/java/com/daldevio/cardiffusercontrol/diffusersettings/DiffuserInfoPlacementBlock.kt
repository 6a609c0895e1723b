/*
 * Placement step that DiffuserInfoMeasurePolicy hands to layout(): when invoked, it lets the
 * measurer place the children using the measurables and the placeables map filled during that
 * measure pass.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable

import unnamed.ConstraintMeasurer

internal class DiffuserInfoPlacementBlock(
    private val measurer: ConstraintMeasurer,
    private val measurables: List<Measurable>,
    private val placeables: Map<Measurable, Placeable>
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) {
        measurer.performLayout(scope, measurables, placeables)
    }
}
