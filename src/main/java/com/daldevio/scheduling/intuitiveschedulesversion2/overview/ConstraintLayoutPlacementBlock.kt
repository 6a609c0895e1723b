/*
 * Placement lambda for a custom layout: when Compose places children, it passes the placement
 * scope, the measurables and their measured placeables to the ConstraintMeasurer.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable

import unnamed.ConstraintMeasurer

/**
 * Places the measured children through the [ConstraintMeasurer].
 */
public class ConstraintLayoutPlacementBlock(
  private val measurer: ConstraintMeasurer,
  private val measurables: List<Measurable>,
  private val placeableMap: Map<Measurable, Placeable?>,
) : ((Placeable.PlacementScope) -> Unit) {
  override fun invoke(scope: Placeable.PlacementScope): Unit {
        measurer.placeMeasurables(scope, measurables, placeableMap)
        }
}
