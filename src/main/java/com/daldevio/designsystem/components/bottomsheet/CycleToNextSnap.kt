/*
 * Moves a bottom sheet to the next snap position, wrapping from the last back to the first.
 * offsetY animates there, then the index and the controller's state are updated, and isAnimating
 * stays true throughout.
 */
package com.daldevio.designsystem.components.bottomsheet

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun cycleToNextSnap(
    snapStates: List<BottomSheetSnapState>,
    snapHeightsPx: List<Float>,
    offsetY: Animatable<Float, AnimationVector1D>,
    sheetController: FourStepModalBottomSheetStateWrapper,
    onDismissRequest: () -> Unit,
    isAnimating: MutableState<Boolean>,
    currentSnapIndex: MutableIntState
) {
    isAnimating.value = true

    // Wraps around: with four states and current index 3, the next index is (3 + 1) % 4 = 0.
    val nextIndex = (currentSnapIndex.intValue + 1) % snapStates.size
    if (nextIndex >= snapHeightsPx.size) {
        isAnimating.value = false
        return
    }

    // Animate to next snap height
    try {
    offsetY.animateTo(
        targetValue = snapHeightsPx[nextIndex],
        animationSpec = spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessMedium)
    )
    // Reached only if the animation finishes; a cancelled animateTo throws, so the index and state
    // keep their old values.
    currentSnapIndex.intValue = nextIndex
    sheetController.currentState.value = snapStates[nextIndex]

    if (snapStates[nextIndex] == BottomSheetSnapState.FullyCollapsed) {
        onDismissRequest()
    }
    } finally {
        isAnimating.value = false
    }
}
