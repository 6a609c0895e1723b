package com.daldevio.designsystem.components.shimmer

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver

/**
 * Creates a shimmer brush. This is the actual gradient that will be applied to a composable.
 *
 * @param backgroundColor The base background color.
 * @param shimmerColor The color of the shimmer effect.
 * @param height The height of the shimmer brush, often matching the composable's height.
 * @param angleOfAxisX The angle of the gradient on the X-axis.
 * @param animationState A state object holding the animation progress, provided by
 * [rememberShimmerAnimationState].
 * @return A [Brush] that can be used to paint a composable for a shimmer effect.
 */
@Composable
internal fun createShimmerBrush(
    backgroundColor: Color = ShimmerBrushDefaults.backgroundColor,
    shimmerColor: Color = ShimmerBrushDefaults.shimmerColor,
    height: Int = ShimmerBrushDefaults.HeightOfShimmerBrush,
    angleOfAxisX: Float = ShimmerBrushDefaults.AngleOfAxisX,
    animationState: State<Float> = rememberShimmerAnimationState(
        height = height,
    )
): Brush {
    // Keyed only on progress, so the brush is rebuilt each frame but ignores color, height or
    // angle changes until progress moves.
    return remember(animationState.value) {
        // Start and end share one x, so the bands run horizontally and sweep downward. With
        // progress 700 and height 500, the gradient covers y 200 to 700.
        Brush.linearGradient(
            colors = listOf(
                backgroundColor.copy(alpha = 1f),
                shimmerColor.copy(alpha = 0.3f).compositeOver(backgroundColor),
                shimmerColor.copy(alpha = 0.6f).compositeOver(backgroundColor),
                shimmerColor.copy(alpha = 0.3f).compositeOver(backgroundColor),
                backgroundColor.copy(alpha = 1f),
            ),
            start = Offset(angleOfAxisX, animationState.value - height),
            end = Offset(angleOfAxisX, animationState.value)
        )
    }
}

/**
 * Remembers the animation state for the shimmer effect.
 *
 * @param height The height that the gradient has to travel to create a smooth animation.
 * @param animated Whether the animation should be animated. Defaults to `true`.
 * @param durationMillis The duration of one animation cycle in milliseconds.
 * @param delayMillis The delay before the animation starts.
 * @return A [State] object containing the current animation progress value.
 */
@Composable
fun rememberShimmerAnimationState(
    height: Int,
    animated: Boolean = true,
    durationMillis: Int = ShimmerBrushDefaults.AnimDurationMillis,
    delayMillis: Int = ShimmerBrushDefaults.AnimDelayMillis,
): State<Float> {

    return if (animated) {
        val transition = rememberInfiniteTransition(label = "Shimmer loading transition")
        // With defaults, the end travels from 0 to 2000 (500 + 1500) in 1500 ms, which is about
        // 1.33 px per ms. It starts with the band entirely above the top edge, then Restart snaps
        // back to 0.
        transition.animateFloat(
            initialValue = 0f,
            targetValue = (height + durationMillis).toFloat(),
            animationSpec = infiniteRepeatable(
                animation = tween(
                    durationMillis = durationMillis,
                    delayMillis = delayMillis,
                    easing = LinearEasing
                ),
                repeatMode = RepeatMode.Restart
            ),
            label = "Shimmer loading animation"
        )
    } else {
        // Fixed at 0, the band ends at the top edge. Compose gradients clamp by default, so the
        // area below takes the last stop, plain background.
        remember {
            mutableFloatStateOf(0f)
        }
    }
}

/**
 * Paints the animated shimmer brush behind the content, as a loading placeholder.
 */
fun Modifier.shimmerEffect(): Modifier = composed {
    background(createShimmerBrush())
}
