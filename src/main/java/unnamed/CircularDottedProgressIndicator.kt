package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import kotlin.math.cos
import kotlin.math.sign
import kotlin.math.sin

/**
 * Circular dotted progress indicator, where the completion is based on [progress].
 *
 * @param progress completion as a fraction, where 1.0 is the full circle.
 * @param modifier the [Modifier] to be applied to this container.
 * @param inactiveColor color of the dots that are not active yet.
 * @param activeColor color of the dots that are already active.
 * @param dotSize radius measurement representing each dot's size.
 * @param radius radius of the circle the dots are placed on.
 * @param dotCount angle in degrees between two consecutive dots.
 * @param content the content displayed inside the indicator, if there's any.
 */
@Composable
fun CircularDottedProgressIndicator(
    progress: Float,
    modifier: Modifier = Modifier,
    inactiveColor: Color = CircularDottedProgressIndicatorDefaults.inactiveColor(),
    activeColor: Color = CircularDottedProgressIndicatorDefaults.activeColor(),
    dotSize: Dp = CircularDottedProgressIndicatorDefaults.dotSize(),
    radius: Dp = CircularDottedProgressIndicatorDefaults.radius(),
    dotCount: Float = 15f,
    content: @Composable BoxScope.() -> Unit = {}
) {
    // Ensure the given progress is not negative
    require(progress >= 0.0f)

    // The side is twice the radius plus twice dotSize, so dots centered on the circle fit inside.
    Box(
        modifier = modifier
            .size((dotSize * 2) + (radius * 2))
            // Draw the dots behind the content
            .drawBehind { drawDots(progress, dotCount, radius, activeColor, inactiveColor, dotSize) },
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}

/**
 * Draws all the dots of the indicator, stepping over the circle by [dotCount] degrees.
 */
private fun DrawScope.drawDots(
    progress: Float,
    dotCount: Float,
    radius: Dp,
    activeColor: Color,
    inactiveColor: Color,
    dotSize: Dp
) {
    val centerX = size.width / 2f
    val centerY = size.height / 2f
    // For example, progress 0.25 gives 90 degrees; values above 1 light every dot.
    val progressDegree = progress * 360f

    // dotCount is the step in degrees: 15 places 24 dots at 0, 15, ..., 345. A value below 1
    // truncates to 0 and the step call throws.
    for (i in 0 until 360f.toInt() step dotCount.toInt()) {
        val angle = Math.toRadians(i.toDouble())
        val x = centerX + radius.toPx() * cos(angle).toFloat()
        val y = centerY + radius.toPx() * sin(angle).toFloat()

        var dotColor = inactiveColor
        // Zero progress keeps every dot inactive, even the top one whose adjusted angle is 0.
        if (progressDegree != 0f) {
            // Shift by 90 so the top dot (270, since y grows downward) counts as 0 and progress
            // fills clockwise.
            var adjustedDegreeAngle: Float = (i + 90f) % 360f
            if (adjustedDegreeAngle != 0f && sign(adjustedDegreeAngle) != sign(360f))
                adjustedDegreeAngle += 360f
            if (adjustedDegreeAngle <= progressDegree)
                dotColor = activeColor
        }

        drawCircle(
            color = dotColor,
            radius = dotSize.toPx(),
            center = Offset(x = x, y = y)
        )
    }
}
