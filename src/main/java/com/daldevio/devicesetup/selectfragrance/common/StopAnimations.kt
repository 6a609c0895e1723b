package com.daldevio.devicesetup.selectfragrance.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.State
import com.daldevio.base.entities.DiffuserBayType
import unnamed.getWickCapPlaceholderDiff
import unnamed.FragranceState as SetFragranceScreenUIState

/**
 * snapTo cancels any animation running on that Animatable, so each offset ends exactly at its
 * target value.
 */
private suspend fun stopAnimations(
    selectedBayType: DiffuserBayType,
    fragranceOneVialContainerYOffset: Animatable<Float, AnimationVector1D>,
    fragranceOneWickCapYOffset: Animatable<Float, AnimationVector1D>,
    fragranceTwoVialContainerYOffset: Animatable<Float, AnimationVector1D>,
    fragranceTwoWickCapYOffset: Animatable<Float, AnimationVector1D>,
    uiState: State<SetFragranceScreenUIState>,
) {

    // Each bay goes back to its starting (placeholder) offset for the current UI state.
    val firstBayOffset = getWickCapPlaceholderDiff(DiffuserBayType.FIRST_BAY, uiState.value, selectedBayType)
    val secondBayOffset = getWickCapPlaceholderDiff(DiffuserBayType.SECOND_BAY, uiState.value, selectedBayType)

    // Immediately stop animations by snapping to the offsets for the current state
    fragranceOneVialContainerYOffset.snapTo(firstBayOffset)
    fragranceOneWickCapYOffset.snapTo(firstBayOffset)
    fragranceTwoVialContainerYOffset.snapTo(secondBayOffset)
    fragranceTwoWickCapYOffset.snapTo(secondBayOffset)
}
