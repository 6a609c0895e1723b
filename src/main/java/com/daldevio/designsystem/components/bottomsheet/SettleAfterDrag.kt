/*
 * Settles a dragged sheet by launching animateToNextSnap in the given scope with the release
 * velocity and the shared snap data. It returns right after launching, without waiting for the
 * animation.
 */
package com.daldevio.designsystem.components.bottomsheet

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun settleAfterDrag(
    scope: CoroutineScope,
    velocity: Float,
    snapHeightsPx: List<Float>,
    offsetY: Animatable<Float, AnimationVector1D>,
    sheetController: FourStepModalBottomSheetStateWrapper,
    snapStates: List<BottomSheetSnapState>,
    onDismissRequest: () -> Unit,
    isAnimating: MutableState<Boolean>,
    currentSnapIndex: MutableIntState
) {
    // Guard against calling settle during an active animation
    if (isAnimating.value || snapHeightsPx.isEmpty()) return

    // launch does not suspend, so the caller continues at once and the animation runs in scope and
    // is cancelled with it.
    scope.launch {
        animateToNextSnap(
            velocity,
            snapHeightsPx,
            offsetY,
            sheetController,
            snapStates,
            onDismissRequest,
            isAnimating,
            currentSnapIndex
        )
    }
}
