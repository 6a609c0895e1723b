/*
 * Supplies the inspector metadata for a placeholder modifier: when invoked, it names the entry,
 * uses the visibility flag as its main value, and lists visibility, color, highlight and shape as
 * properties.
 */
package com.skydoves.landscapist.placeholder.shimmer

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.InspectorInfo

import unnamed.ShimmerHighlight

internal class PlaceholderInspectorInfo(
  private val visible: Boolean,
  private val color: Color,
  private val highlight: ShimmerHighlight?,
  private val shape: Shape?
) : (InspectorInfo) -> Unit {

  override fun invoke(info: InspectorInfo) {
    with(info) {
      name = "placeholder"
      value = visible
      properties["visible"] = visible
      properties["color"] = color
      // Highlight and shape may be null and are recorded as given.
      properties["highlight"] = highlight
      properties["shape"] = shape
    }
  }
}
