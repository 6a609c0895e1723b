/*
 * Places the sheet at the initial state's snap height instantly, with no animation, and stores
 * that index and state.
 */
package com.daldevio.designsystem.components.bottomsheet

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState

private suspend fun snapToInitialIndex(
    snapStates: List<BottomSheetSnapState>,
    initialState: BottomSheetSnapState,
    snapHeightsPx: List<Float>,
    offsetY: Animatable<Float, AnimationVector1D>,
    sheetController: FourStepModalBottomSheetStateWrapper,
    currentSnapIndex: MutableIntState
) {
    // A state missing from snapStates falls back to index 0, yet the controller still receives
    // initialState itself.
    val initialIndex = snapStates.indexOf(initialState).coerceAtLeast(0)
    if (initialIndex < snapHeightsPx.size && snapHeightsPx.isNotEmpty()) {
        offsetY.snapTo(snapHeightsPx[initialIndex])
        currentSnapIndex.intValue = initialIndex
        sheetController.currentState.value = initialState
    }
}
