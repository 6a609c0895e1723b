/*
 * Holds fixed default colors, dot and circle radii, and the angular spacing in degrees between
 * dots of a circular dotted progress indicator.
 */
package com.daldevio.designsystem.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object CircularDottedProgressIndicatorDefaults {
    val circleColor = Color.Gray
    val progressColor = Color.DarkGray
    val dotRadius: Dp = 1.5.dp
    val circleRadius: Dp = 32.dp
    const val DotSpacingDegrees = 15f
}
