/*
 * A placement callback that hands the placement scope, the measurables and their placeables, all
 * held from construction, to the measurer's q call.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import unnamed.kwd

class MeasurerPlacementAction(
    private val measurer: kwd,
    private val measurables: List<Measurable>,
    private val placeableMap: Map<Measurable, Placeable?>
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) {
        measurer.q(scope, measurables, placeableMap)
    }
}
