package com.daldevio.devicesetup.selectfragrance.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.State
import com.daldevio.base.entities.DiffuserBayType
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

    // The chosen bay takes the selected offset and the other bay the unselected one, both from the
    // current UI state.
    val firstBayOffset =
        if (selectedBayType == DiffuserBayType.FIRST_BAY) VialOffsets.offsetWhenSelected(
            useCase = DiffuserBayType.FIRST_BAY,
            currentUiState = uiState.value,
            selectedUseCase = selectedBayType,
        ) else VialOffsets.offsetWhenNotSelected(
            useCase = DiffuserBayType.FIRST_BAY,
            currentUiState = uiState.value,
            selectedUseCase = selectedBayType,
        )
    val secondBayOffset =
        if (selectedBayType == DiffuserBayType.SECOND_BAY) VialOffsets.offsetWhenSelected(
            useCase = DiffuserBayType.SECOND_BAY,
            currentUiState = uiState.value,
            selectedUseCase = selectedBayType,
        ) else VialOffsets.offsetWhenNotSelected(
            useCase = DiffuserBayType.SECOND_BAY,
            currentUiState = uiState.value,
            selectedUseCase = selectedBayType,
        )

    // Immediately stop animations by snapping to the offsets for the current state
    fragranceOneVialContainerYOffset.snapTo(firstBayOffset)
    fragranceOneWickCapYOffset.snapTo(firstBayOffset)
    fragranceTwoVialContainerYOffset.snapTo(secondBayOffset)
    fragranceTwoWickCapYOffset.snapTo(secondBayOffset)
}
