/*
 * Draws a horizontal bar gauge whose fill shrinks as an hour count grows. GaugeFilled and
 * GaugeOutline turn hours into a fill fraction with hoursToFillFraction. Each passes that fraction
 * and a style to Gauge. Gauge sets a minimum fill, picks colors by style and level, then draws a
 * clipped rounded track with an inner box sized to that fraction of its width. The previews show
 * both styles in 20-hour steps from 0 to 160.
 */
package com.daldevio.designsystem.components.gauge

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R

/**
 * For example, 100 hours gives 1 - 100/150 ≈ 0.33, drawn dark on the grey track. 130 hours gives ≈
 * 0.13, which is under 0.2, so it is drawn in the error color.
 */
@Composable
fun GaugeFilled(hours: Long) = Gauge(GaugeStyle.FILLED, hours.hoursToFillFraction())

/**
 * 160 hours is past 150, so the fraction goes negative (≈ -0.07), and Gauge raises it to its 0.06
 * minimum.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun GaugeFilledPreview() {
    PuraTheme {
        Column(
            modifier = Modifier
                .background(Color.White)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            GaugeFilled(0)
            GaugeFilled(20)
            GaugeFilled(40)
            GaugeFilled(60)
            GaugeFilled(80)
            GaugeFilled(100)
            GaugeFilled(120)
            GaugeFilled(140)
            GaugeFilled(160)
        }
    }
}

/**
 * Uses the same hours mapping as GaugeFilled, but draws a white border and fill with no track
 * color, as seen on the black preview.
 */
@Composable
fun GaugeOutline(hours: Long) = Gauge(GaugeStyle.OUTLINE, hours.hoursToFillFraction())

@Preview(showBackground = true, backgroundColor = 0xFF000000)
@Composable
fun GaugeOutlinePreview() {
    PuraTheme {
        Column(
            modifier = Modifier
                .background(Color.Black)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            GaugeOutline(0)
            GaugeOutline(20)
            GaugeOutline(40)
            GaugeOutline(60)
            GaugeOutline(80)
            GaugeOutline(100)
            GaugeOutline(120)
            GaugeOutline(140)
            GaugeOutline(160)
        }
    }
}

/**
 * Values under 0.06, including negatives, are raised to 0.06 so the bar never disappears. Larger
 * values are not capped here.
 */
@Composable
fun Gauge(style: GaugeStyle, value: Float) {
    // Keep a minimal visible fill
    val fillFraction = if (value < 0.06f) 0.06f else value

    val complementaryColor = colorResource(R.color.system_error_dark)

    val primaryColor = colorResource(R.color.primary_black)
    val secondaryColor = colorResource(R.color.grey_pebble)

    // The 0.2 threshold is checked after the minimum is applied, so every fraction of 0.2 or less
    // shows the error color.
    val (frontColor, backColor) = when (style) {
        GaugeStyle.FILLED -> {
            if (fillFraction > 0.2) Pair(primaryColor, secondaryColor)
            else Pair(complementaryColor, secondaryColor)
        }
        GaugeStyle.OUTLINE -> {
            if (fillFraction > 0.2) Pair(Color.White, Color.Transparent)
            else Pair(complementaryColor, Color.Transparent)
        }
    }

    val radius = dimensionResource(R.dimen.gauge_radius)

    val shape = RoundedCornerShape(radius)

    val width = dimensionResource(R.dimen.gauge_width)
    val height = dimensionResource(R.dimen.gauge_height)

    // Clipping comes before the border or background so that the inner fill is also cut to the
    // rounded corners.
    val widthModifier = Modifier
        .width(width)
        .height(height)
        .clip(shape)

    // OUTLINE draws only a frontColor border and ignores backColor. FILLED paints backColor as the
    // track and has no border.
    val styledModifier = if (style == GaugeStyle.OUTLINE) {
        widthModifier.border(
            width = dimensionResource(R.dimen.gauge_outline_border_size),
            color = frontColor,
            shape = shape
        )
    } else {
        widthModifier.background(backColor)
    }

    Box(
        modifier = styledModifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Anchored at TopStart, the fill grows from the left edge across its fraction of the
        // track's width.
        Box(
            modifier = Modifier
                .fillMaxWidth(fraction = fillFraction)
                .fillMaxHeight()
                .background(frontColor)
        )
    }
}

// Full at 0 hours, empty at 150 hours
private fun Long.hoursToFillFraction() = 1 - (this.toFloat() / 150f)
