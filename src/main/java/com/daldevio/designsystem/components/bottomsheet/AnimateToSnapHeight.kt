/*
 * Animates the sheet offset with a critically damped, soft spring to the snap height at the given
 * index, raising the animating flag while it runs.
 */
package com.daldevio.designsystem.components.bottomsheet

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableState

private suspend fun animateToSnapHeight(
    offsetY: Animatable<Float, AnimationVector1D>,
    snapHeightsPx: List<Float>,
    index: Int,
    isAnimating: MutableState<Boolean>
) {
    isAnimating.value = true
    // The index must lie within snapHeightsPx, or the lookup throws.
    offsetY.animateTo(
        targetValue = snapHeightsPx[index],
        animationSpec = spring(dampingRatio = 1f, stiffness = 200f)
    )
    isAnimating.value = false
}
