/*
 * Draws a ring of dots around centered composable content, coloring dots in the progress color
 * clockwise from the top for the given fraction. The composable sizes a Box and hands drawing to
 * drawDottedCircle through drawBehind, so the dots are painted beneath the content on each draw
 * pass.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.times
import com.daldevio.designsystem.theme.PuraTheme
import kotlin.math.cos
import kotlin.math.sin

/**
 * Displays a circular dotted progress indicator
 */
@Composable
fun CircularDottedProgressIndicator(
    progress: Float,
    modifier: Modifier = Modifier,
    circleColor: Color = CircularDottedProgressIndicatorDefaults.circleColor,
    progressColor: Color = CircularDottedProgressIndicatorDefaults.progressColor,
    dotRadius: Dp = CircularDottedProgressIndicatorDefaults.dotRadius,
    circleRadius: Dp = CircularDottedProgressIndicatorDefaults.circleRadius,
    dotSpacing: Float = 15f,
    content: @Composable BoxScope.() -> Unit = {},
) {
    // Negative progress throws IllegalArgumentException; values above 1 are accepted and light
    // every dot.
    require(progress >= 0f)
    // The Box side is the ring diameter plus one dot diameter, so dots centered on the ring stay
    // within the Box's bounds.
    Box(
        modifier = modifier
            .size(2 * circleRadius + 2 * dotRadius)
            .drawBehind {drawDottedCircle(progress, dotSpacing, circleRadius, progressColor, circleColor, dotRadius, this)},
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

@Preview(showBackground = true)
@Composable
private fun CircularDottedProgressIndicatorPreview() {
    PuraTheme {
        CircularDottedProgressIndicator(progress = 0.8f) {
            Text(text = "Cooking")
        }
    }
}

private fun drawDottedCircle(
    progress: Float,
    dotSpacing: Float,
    circleRadius: Dp,
    progressColor: Color,
    circleColor: Color,
    dotRadius: Dp,
    drawScope: DrawScope,
) {
    val circleCenter = Offset(drawScope.size.width / 2, drawScope.size.height / 2)
    // For example, a progress of 0.8 gives 288 degrees.
    val progressAngle = progress * 360f

    // Spacing is truncated to Int; 15 places 24 dots, and a spacing below 1 becomes a step of 0,
    // which throws.
    for (angle in 0 until 360 step dotSpacing.toInt()) {
        val radians = Math.toRadians(angle.toDouble())
        // Screen y grows downward, so increasing angle moves clockwise and angle 270 is the top
        // dot.
        val x = circleCenter.x + with(drawScope) { circleRadius.toPx() } * cos(radians).toFloat()
        val y = circleCenter.y + with(drawScope) { circleRadius.toPx() } * sin(radians).toFloat()

        // Angle measured from the top of the circle, normalised to [0, 360)
        val gradient = angle + 90f
        // Without this check, the top dot (gradient 0) would light at zero progress. At 288
        // degrees, gradients 0 through 285 qualify, lighting 20 of 24 dots.
        val dotColor = if (progressAngle != 0f) {
            if (gradient.mod(360f) <= progressAngle) progressColor else circleColor
        } else circleColor
        drawScope.drawCircle(
            color = dotColor,
            radius = with(drawScope) { dotRadius.toPx() },
            center = Offset(x, y)
        )
    }
}
