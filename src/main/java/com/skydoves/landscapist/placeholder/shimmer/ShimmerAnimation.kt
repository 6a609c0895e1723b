/*
 * Runs a shimmer progress animation that drives an Animatable toward 1 with linear easing over the
 * given duration, repeating forever, so the call suspends until its coroutine is cancelled.
 */
package com.skydoves.landscapist.placeholder.shimmer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween

internal suspend fun animateShimmer(
  animatedProgress: Animatable<Float, AnimationVector1D>,
  durationMillis: Int,
) {
  // Under the default Restart repeat mode, each cycle jumps back to the value held when this call
  // began.
  animatedProgress.animateTo(
    targetValue = 1f,
    animationSpec = infiniteRepeatable(
      animation = tween(
        durationMillis = durationMillis,
        easing = LinearEasing,
      ),
    ),
  )
}
