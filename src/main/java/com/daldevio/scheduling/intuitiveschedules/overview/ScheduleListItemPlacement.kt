/*
 * Places children by forwarding the placement scope, the measurables and their Placeable map,
 * whose values may be null, to measurer.q.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import unnamed.kwd

class ScheduleListItemPlacement(
    private val measurer: kwd,
    private val measurables: List<Measurable>,
    private val placeableMap: Map<Measurable, Placeable?>
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) {
        measurer.q(scope, measurables, placeableMap)
    }
}
