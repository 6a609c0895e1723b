/*
 * Paints a soft shadow behind composable content. The modifier resolves the color resource during
 * composition and captures it in a drawBehind lambda. On each draw, that lambda calls the gradient
 * routine. The routine squeezes the canvas horizontally, draws a radial-gradient circle whose
 * center is pre-stretched to compensate, then restores the canvas.
 */
package com.daldevio.devicesetup.utility

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.colorResource

import com.daldevio.devicesetup.R

import kotlin.math.max
import kotlin.math.min

// Draws a radial gradient circle and squeezes it horizontally by scaleX into an ellipse
fun drawShadowGradient(
    scaleX: Float,
    ratio: Float,
    color: Color,
    drawBehind: DrawScope
) {
    // scaleX is clamped to 0.1 through 1, so 0 becomes 0.1 and 2 becomes 1. This keeps the
    // division below from hitting zero.
    val scaleXAdjusted = scaleX.coerceIn(0.1f, 1f)
    // The smaller side sets the size, and ratio shrinks it: a 200x100 area with ratio 2 gives 50.
    val largestDimension = min(drawBehind.size.width, drawBehind.size.height) / ratio
    // The center is divided by the scale so that it lands back on the true center after the canvas
    // is scaled. With scale 0.5, a center x of 100 is drawn at 200, and 200 × 0.5 = 100.
    val centerX = drawBehind.center.x / scaleXAdjusted
    // For positive sizes and ratios, the inner value is negative, so the center moves down by
    // largestDimension/(4·ratio). A 100x100 area with ratio 1 shifts it by 25.
    val centerY: Float = drawBehind.center.y - (min(0f, -largestDimension / (4f * ratio)))
    val gradientCenter = Offset(centerX, centerY)

    // Saving and restoring around the scale keeps the squeeze from affecting anything drawn later.
    drawBehind.drawContext.canvas.save()
    drawBehind.drawContext.canvas.scale(scaleX.coerceIn(0.1f, 1f), 1f)
    // The color stays solid to 48% of the radius and then fades to transparent. The radius is 0.7
    // of the size, kept above zero.
    drawBehind.drawCircle(
        brush = Brush.radialGradient(
            0.00f to color,
            0.48f to color,
            1.00f to Color.Transparent,
            center = gradientCenter, radius = max(largestDimension * 0.7f, 0.01f)
        ),
        center = gradientCenter, radius = max(largestDimension * 0.7f, 0.01f)
    )
    drawBehind.drawContext.canvas.restore()
}

// Draws an elliptical shadow behind the content
@Composable
fun Modifier.drawEllipticalShadow(
    ratio: Float,
    scaleX: Float = 1f,
    colorRes: Int = R.color.diffuser_shadow
): Modifier {
    val shadowColor = colorResource(id = colorRes)
    return this.then(
        Modifier.drawBehind {
            drawShadowGradient(scaleX, ratio, shadowColor, this)
        }
    )
}
