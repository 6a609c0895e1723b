/*
 * Draws a rounded gauge bar whose inner fill spans a fraction of the outer box's width. The
 * wrappers turn a duration into that fraction with progressToFraction. Gauge raises it to at least
 * 0.06 and picks colours by style and a 0.2 threshold.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp

@Composable
public fun Gauge(style: GaugeStyle, progress: Float) {
  // never draw less than a minimal fill
  val gaugeProgress = if (progress < 0.06F) 0.06F else progress
  val danger = colorResource(R.color.system_error_dark)
  val readyColor: Color = colorResource(R.color.primary_black)
  val inProgressColor = colorResource(R.color.grey_pebble)
  // A fraction at or below 0.2 switches the fill to the error colour; for example, durationMs 135
  // gives 1 - 0.9 = 0.1, so danger is used.
  val (background, track) = when (style) {
    GaugeStyle.FILLED -> {
      if (gaugeProgress > 0.2) readyColor to inProgressColor else danger to inProgressColor
    }
    GaugeStyle.OUTLINE -> {
      if (gaugeProgress > 0.2) Color.j() to Color.h() else danger to Color.h()
    }
  }
  val radius = RoundedCornerShape(dimensionResource(R.dimen.gauge_radius))
  val width: Dp = dimensionResource(R.dimen.gauge_width)
  val height: Dp = dimensionResource(R.dimen.gauge_height)
  val modifier = Modifier.width(width).height(height).clip(radius)
  // The outline style paints both the border and the inner fill in the same colour, so track only
  // shows behind a filled gauge.
  val gaugeModifier = if (style == GaugeStyle.OUTLINE) {
    modifier.border(dimensionResource(R.dimen.gauge_outline_border_size), background, radius)
  } else {
    modifier.background(track)
  }
  Box(modifier = gaugeModifier, contentAlignment = Alignment.Center) {
    // The outer box centres its content, so a partial fill grows outward from the middle rather
    // than from the left edge.
    Box(modifier = Modifier.fillMaxWidth(gaugeProgress).fillMaxHeight().background(background))
  }
}

/**
 * A durationMs of 150 or more yields 0 or less, which Gauge raises to its 0.06 minimum.
 */
@Composable
public fun GaugeFilled(durationMs: Long) {
  Gauge(GaugeStyle.FILLED, durationMs.progressToFraction())
}

@Composable
public fun GaugeOutline(durationMs: Long) {
  Gauge(GaugeStyle.OUTLINE, durationMs.progressToFraction())
}

// remaining fraction of a range of 150
fun Long.progressToFraction() = 1 - (this / 150.0F)
