/*
 * Draws a soft radial glow behind content, optionally breathing in and out. The composable entry
 * point animates a value and passes it as alpha to the plain modifier. That modifier paints one
 * gradient-filled circle shifted below centre, where alpha both fades the inner colour stops and
 * shrinks the gradient radius.
 */
package unnamed

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.colorResource
import kotlin.math.max

fun Modifier.drawColoredNightlightCircle(color: Color, backgroundColor: Color, alpha: Float): Modifier = drawBehind {
	drawNightlightGlow(color = color, alpha = alpha, backgroundColor = backgroundColor)
}

private fun DrawScope.drawNightlightGlow(color: Color, alpha: Float, backgroundColor: Color) {
	val radius = size.width / 1.9f
	// Shifts the glow down by a quarter of the height, so in a 400px-tall box the centre sits
	// 100px below the middle.
	val center = center + Offset(0f, max(size.height / 4, 0f))
	// The gradient radius scales with alpha but the circle radius does not: width 390 and alpha
	// 0.82 give a 164px gradient inside a 205px circle. The 0.01 floors keep both radii positive.
	drawCircle(
		brush = Brush.radialGradient(
			colorStops = *arrayOf(
				0f to color.copy(alpha = alpha),
				.1f to color.copy(alpha = alpha * .5f),
				1f to backgroundColor.copy(alpha = 0f)
			),
			center = center,
			radius = max((size.width / 1.95f) * alpha, 0.01f)
		),
		radius = max(radius, 0.01f),
		center = center
	)
}

@Composable
fun Modifier.drawDefaultColoredNightlightCircle(reduceScale: Boolean = true): Modifier {
	val breathingAnimationScaleTransition = rememberInfiniteTransition(label = "breathingAnimationScaleTransition")
	// Swings linearly between 0.82 (or 1 when reduceScale is false) and 1 over 1200ms, then
	// reverses.
	val breathingAnimationScale by breathingAnimationScaleTransition.animateFloat(
		initialValue = if (reduceScale) .82f else 1f,
		targetValue = 1f,
		animationSpec = infiniteRepeatable(
			animation = tween(1200, easing = LinearEasing),
			repeatMode = RepeatMode.Reverse
		),
		label = "breathingAnimationScale"
	)

	val color = colorResource(R.color.onboarding_blue)
	val backgroundColor = colorResource(R.color.background)
	return drawColoredNightlightCircle(
		color = color,
		backgroundColor = backgroundColor,
		alpha = breathingAnimationScale
	)
}
