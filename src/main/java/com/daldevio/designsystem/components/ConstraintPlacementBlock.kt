/*
 * Places the ConstraintLayout children by handing the measurables and their placeables to the
 * measurer's performLayout, run in the supplied placement scope; with(measurer) is needed to bring
 * that member extension into scope.
 */
package com.daldevio.designsystem.components

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable

import unnamed.ConstraintMeasurer

/**
 * Placement block of the ConstraintLayout in ScreensButtonsTemplate, placing the measured children.
 */
class ConstraintPlacementBlock(
    private val measurer: ConstraintMeasurer,
    private val measurables: List<Measurable>,
    private val placeableMap: Map<Measurable, Placeable>,
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) {
        with(measurer) {
            scope.performLayout(
                measurables,
                placeableMap,
)
        }
    }
}
