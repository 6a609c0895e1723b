/*
 * Adapts a ConstraintMeasurer to a placement callback: when invoked with a placement scope, it
 * forwards the stored measurables and their placeable map to placeMeasurables.
 */
package com.daldevio.designsystem.components

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import unnamed.ConstraintMeasurer

internal class ScreensCommonTemplatePlacement(
    private val measurer: ConstraintMeasurer,
    private val measurables: List<Measurable>,
    private val placeableMap: Map<Any?, Placeable>,
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) {
        measurer.placeMeasurables(scope, measurables, placeableMap)
    }
}
