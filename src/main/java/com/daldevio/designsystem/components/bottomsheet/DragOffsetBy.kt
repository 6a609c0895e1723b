/*
 * Moves the sheet offset instantly by a drag delta, kept between the lowest and highest snap
 * heights, with no animation.
 */
package com.daldevio.designsystem.components.bottomsheet

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

private suspend fun dragOffsetBy(
    offsetY: Animatable<Float, AnimationVector1D>,
    delta: Float,
    snapHeightsPx: List<Float>
) {
    val newTarget = offsetY.value + delta
    // An empty list clamps both bounds to 0.
    val min = snapHeightsPx.minOrNull() ?: 0f
    val max = snapHeightsPx.maxOrNull() ?: 0f
    val clamped = newTarget.coerceIn(min, max)
    offsetY.snapTo(clamped)
}
