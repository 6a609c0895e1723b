/*
 * Settles a released drag onto a snap height with a stiff, critically damped spring. Fast flings
 * step one index from the current one in the fling's direction, while slower releases take the
 * nearest height, nudged by velocity. On arrival it stores the index and the controller state, and
 * requests dismissal when that state is fully collapsed.
 */
package com.daldevio.designsystem.components.bottomsheet

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlin.math.abs

private suspend fun settleToNearestSnap(
    velocity: Float,
    snapHeightsPx: List<Float>,
    offsetY: Animatable<Float, AnimationVector1D>,
    sheetController: FourStepModalBottomSheetStateWrapper,
    snapStates: List<BottomSheetSnapState>,
    onDismissRequest: () -> Unit,
    isAnimating: MutableState<Boolean>,
    currentSnapIndex: MutableIntState
) {
    isAnimating.value = true

    // Speeds above this in absolute value count as flings, so velocity 600 at index 1 targets
    // index 2, clamped to the list ends.
    val velocityThreshold = 400f

    val targetOffsetY = if (abs(velocity) > velocityThreshold) {
        // Snap to directional neighbor
        val direction = if (velocity > 0) 1 else -1
        val target = (currentSnapIndex.intValue + direction).coerceIn(0, snapHeightsPx.size - 1)
        snapHeightsPx[target]
    } else {
        // Snap to nearest with hysteresis
        val currentY = offsetY.value
        val hysteresis = 10f // pixels

        val scored = snapHeightsPx.mapIndexed { index, snapY ->
            val distance = abs(snapY - currentY)

            // Apply direction bias
            val directionPenalty = when {
                // Above 50, later indices score 10 less and the others 10 more, so from index 1,
                // distances 30 and 35 to indices 1 and 2 score 40 and 25.
                velocity > 50f -> if (index > currentSnapIndex.intValue) -hysteresis else hysteresis
                velocity < -50f -> if (index < currentSnapIndex.intValue) -hysteresis else hysteresis
                else -> 0f
            }

            index to (distance + directionPenalty)
        }

        val bestIndex = scored.minByOrNull { it.second }?.first ?: 0
        snapHeightsPx[bestIndex]
    }

    // indexOf returns the first match, so duplicate heights resolve to the lower index.
    val closestIndex = snapHeightsPx.indexOf(targetOffsetY)

    if (closestIndex == -1) {
        isAnimating.value = false
        return
    }

    offsetY.animateTo(
        targetValue = targetOffsetY,
        animationSpec = spring(
            dampingRatio = 1f,
            stiffness = 1500f,
            visibilityThreshold = 0.5f
        )
    )

    currentSnapIndex.intValue = closestIndex

    sheetController.currentState.value = snapStates[closestIndex]
    if (snapStates[closestIndex] == BottomSheetSnapState.FullyCollapsed) {
        onDismissRequest()
    }

    isAnimating.value = false
}
