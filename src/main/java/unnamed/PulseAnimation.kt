package unnamed

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * A composable that displays a pulsating animation behind its content.
 *
 * The animation consists of two waves that animate over the same size, border radius and alpha ranges.
 * The second wave starts with an offset relative to the first one.
 *
 * @param color The color of the pulsating animation.
 * @param durationMillis The duration (in milliseconds) of each wave's animation.
 * @param delayMillis The delay (in milliseconds) before each wave's animation starts.
 * @param sizeRange The size range (in DP) for the waves.
 * @param borderRange The border radius range (in DP) for the waves.
 * @param alphaRange The alpha range for the waves.
 * @param secondWavePeriod The start offset of the second wave's animation.
 * @param content The primary content to be displayed inside the pulsating animation.
 */
@Composable
fun PulseAnimation(
  color: Color,
  durationMillis: Int,
  delayMillis: Int,
  sizeRange: IntRange,
  borderRange: IntRange,
  alphaRange: IntRange,
  secondWavePeriod: StartOffset = StartOffset(750),
  content: @Composable () -> Unit,
) {
  // One transition drives all six values, so both waves share a clock.
  val infiniteTransition = rememberInfiniteTransition(label = "Pulse animation infinite transition")

  // Animation definitions
  val firstWaveRepetableAnimSpec = infiniteRepeatable<Float>(
    animation = tween(durationMillis, delayMillis, CubicBezierEasing(0.25f, 1f, 0.5f, 1f)),
    repeatMode = RepeatMode.Restart
  )
  // The start offset delays only the first run, so the two waves stay that far apart on every
  // later cycle. With 1500 ms cycles and 750 ms, one wave is halfway when the other restarts.
  val secondWaveRepetableAnimSpec = infiniteRepeatable<Float>(
    animation = tween(durationMillis, delayMillis, CubicBezierEasing(0.25f, 1f, 0.5f, 1f)),
    repeatMode = RepeatMode.Restart,
    initialStartOffset = secondWavePeriod
  )

  // First wave animations
  val size1Animation by infiniteTransition.animateFloat(
    initialValue = sizeRange.first.toFloat(),
    targetValue = sizeRange.last.toFloat(),
    animationSpec = firstWaveRepetableAnimSpec,
    label = "First wave size animation"
  )
  // Size, radius and alpha share one spec per wave, so they always advance together.
  val borderRadius1Animation by infiniteTransition.animateFloat(
    initialValue = borderRange.first.toFloat(),
    targetValue = borderRange.last.toFloat(),
    animationSpec = firstWaveRepetableAnimSpec,
    label = "First wave border radius animation"
  )
  // The alpha range is interpolated as a float between its integer ends.
  val alpha1Animation by infiniteTransition.animateFloat(
    initialValue = alphaRange.first.toFloat(),
    targetValue = alphaRange.last.toFloat(),
    animationSpec = firstWaveRepetableAnimSpec,
    label = "First wave alpha animation"
  )

  // Second wave animations
  val size2Animation by infiniteTransition.animateFloat(
    initialValue = sizeRange.first.toFloat(),
    targetValue = sizeRange.last.toFloat(),
    animationSpec = secondWaveRepetableAnimSpec,
    label = "Second wave size animation"
  )
  val borderRadius2Animation by infiniteTransition.animateFloat(
    initialValue = borderRange.first.toFloat(),
    targetValue = borderRange.last.toFloat(),
    animationSpec = secondWaveRepetableAnimSpec,
    label = "Second wave border radius animation"
  )
  val alpha2Animation by infiniteTransition.animateFloat(
    initialValue = alphaRange.first.toFloat(),
    targetValue = alphaRange.last.toFloat(),
    animationSpec = secondWaveRepetableAnimSpec,
    label = "Second wave alpha animation"
  )

  // The container is fixed at the largest wave size so the waves never change its layout. Only
  // first and last are read, so 40..10 shrinks the waves.
  Box(
    modifier = Modifier.size(sizeRange.last.dp),
    contentAlignment = Alignment.Center
  ) {
    Box(
      modifier = Modifier
        .size(size1Animation.dp)
        .alpha(alpha1Animation)
        .background(color, shape = RoundedCornerShape(borderRadius1Animation.dp))
    )
    // The second wave draws over the first.
    Box(
      modifier = Modifier
        .size(size2Animation.dp)
        .alpha(alpha2Animation)
        .background(color, shape = RoundedCornerShape(borderRadius2Animation.dp))
    )
    // Content is emitted last, so it sits above both waves.
    content()
  }
}
