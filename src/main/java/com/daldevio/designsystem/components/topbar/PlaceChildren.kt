/*
 * Placement callback that, when invoked, hands its placement scope, the stored measurables and
 * their placeables to measurer.placeMeasurables.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import unnamed.ConstraintMeasurer

 class PlaceChildren(
    private val measurer: ConstraintMeasurer,
    private val measurables: List<Measurable>,
    private val placeableMap: Map<Measurable, Placeable>
): Function1<Placeable.PlacementScope, Unit> {
   override fun invoke(scope: Placeable.PlacementScope) {
      measurer.placeMeasurables(scope, measurables, placeableMap);
   }
}
