package com.daldevio.devicesetup.selectfragrance.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import unnamed.FragranceState as SetFragranceScreenUIState

/**
 * Jumps bay one's placeholder back to offsetValue without animating and makes it visible again.
 * The wick cap is also reset only in the Insert and Inserted states.
 */
suspend fun resetFragranceOnePlaceHolderAnimation(
    fragranceOneWickCapYOffset: Animatable<Float, AnimationVector1D>,
    offsetValue: Float,
    fragranceOneVialContainerYOffset: Animatable<Float, AnimationVector1D>,
    uiState: State<SetFragranceScreenUIState>,
    isFragranceOneVialContainerVisible: MutableState<Boolean>,
    isFragranceOneWickCapVisible: MutableState<Boolean>
) {
    // The state is read once, so both branches act on the same snapshot even if it changes while
    // snapTo suspends.
    val currentState = uiState.value
    // The wick cap is only reset while a vial is being inserted or has been inserted
    if (currentState is SetFragranceScreenUIState.Insert || currentState is SetFragranceScreenUIState.Inserted) {
        // snapTo sets the value at once and stops any animation still running on that Animatable.
        fragranceOneWickCapYOffset.snapTo(offsetValue)
        fragranceOneVialContainerYOffset.snapTo(offsetValue)
        isFragranceOneVialContainerVisible.value = true
        isFragranceOneWickCapVisible.value = true
    } else {
        // In every other state the wick cap keeps its current offset and visibility.
        fragranceOneVialContainerYOffset.snapTo(offsetValue)
        isFragranceOneVialContainerVisible.value = true
    }
}
