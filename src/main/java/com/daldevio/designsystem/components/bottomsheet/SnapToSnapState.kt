/*
 * Animates the sheet to a chosen snap index with a stiff, critically damped spring, then records
 * that index and state on the controller and requests dismissal if the target is fully collapsed.
 */
package com.daldevio.designsystem.components.bottomsheet

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private suspend fun snapToSnapState(
    offsetY: Animatable<Float, AnimationVector1D>,
    snapHeightsPx: List<Float>,
    targetIndex: Int,
    sheetController: FourStepModalBottomSheetStateWrapper,
    targetState: BottomSheetSnapState,
    onDismissRequest: () -> Unit,
    isAnimating: MutableState<Boolean>,
    currentSnapIndex: MutableIntState
) {
    isAnimating.value = true
    offsetY.animateTo(
        targetValue = snapHeightsPx[targetIndex],
        animationSpec = spring(dampingRatio = 1f, stiffness = 1500f)
    )
    // The index and state update only after animateTo returns, so a cancelled animation leaves the
    // previous ones in place.
    currentSnapIndex.intValue = targetIndex
    sheetController.currentState.value = targetState
    if (targetState == BottomSheetSnapState.FullyCollapsed) {
        onDismissRequest()
    }
    isAnimating.value = false
}
