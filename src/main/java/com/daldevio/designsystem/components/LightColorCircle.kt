/*
 * Draws a tappable selector: a thin ring in a fixed resource color with a filled circle centered
 * inside it, whose fill fades to the given color. Sizes, ring width and ring color come from
 * resources. Each new color starts a tween lasting durationMillis, and a tap calls
 * onToggleSelector.
 */
package com.daldevio.designsystem.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import com.daldevio.base.utility.contentDescription
import com.daldevio.base.R

@Composable
fun LightColorCircle(
    color: Color,
    onToggleSelector: () -> Unit,
    modifier: Modifier = Modifier,
    durationMillis: Int = 300,
    description: String? = null,
) {
    // These "radius" dimensions are used as the size of the box and canvases, so they act as
    // diameters; each circle is drawn with half the value as its radius.
    val outerCircleRadius = dimensionResource(id = R.dimen.light_color_circle_outer_circle_radius)
    val innerCircleRadius = dimensionResource(id = R.dimen.light_color_circle_inner_circle_radius)
    val lightOuterCircleColor = colorResource(id = R.color.light_color_circle_light_outer_circle_color)
    val outerCircleBorderWidth = dimensionResource(id = R.dimen.border_1)

    // The description is added only when it is non-null; otherwise the empty Modifier adds nothing
    // to the chain.
    Box(
        modifier = modifier
            .then(if (description != null) Modifier.contentDescription(description) else Modifier)
            .clickable { onToggleSelector() }
            .size(outerCircleRadius),
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            drawCircle(
                color = lightOuterCircleColor,
                radius = outerCircleRadius.toPx() / 2,
                style = Stroke(width = outerCircleBorderWidth.toPx())
            )
        }

        // The first color is shown at once without animating; each later color animates from the
        // current displayed color toward the new one.
        val innerCircleColor by animateColorAsState(
            targetValue = color, label = "innerCircleColor", animationSpec = tween(
                durationMillis = durationMillis
            )
        )

        // This canvas is smaller than the box and is centered by the box's contentAlignment, so
        // the fill sits inside the ring.
        Canvas(modifier = Modifier.size(innerCircleRadius)) {
            drawCircle(
                color = innerCircleColor, radius = innerCircleRadius.toPx() / 2
            )
        }
    }
}
