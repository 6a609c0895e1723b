/*
 * Suspends the caller until the chosen bay's spring animation settles, then hides that bay's wick
 * cap. It touches only the one bay's offset and visibility states.
 */
package com.daldevio.devicesetup.selectfragrance.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableState

import com.daldevio.base.entities.DiffuserBayType

// Shows the vial container of the selected bay if it is hidden, otherwise animates it to the
// target offset; the wick cap of that bay is hidden afterwards.
suspend fun ensureInsertedAnimationIsFinished(
    selectedBayType: DiffuserBayType,
    fragranceOneVialContainerYOffset: Animatable<Float, AnimationVector1D>,
    targetOffset: Float,
    fragranceTwoVialContainerYOffset: Animatable<Float, AnimationVector1D>,
    isFragranceOneVialContainerVisible: MutableState<Boolean>,
    isFragranceOneWickCapVisible: MutableState<Boolean>,
    isFragranceTwoVialContainerVisible: MutableState<Boolean>,
    isFragranceTwoWickCapVisible: MutableState<Boolean>
) {
    // Only FIRST_BAY and SECOND_BAY are handled; any other bay type leaves every state unchanged.
    if (selectedBayType == DiffuserBayType.FIRST_BAY) {
        if (!isFragranceOneVialContainerVisible.value) {
            // When the container was hidden, showing it replaces the animation, so the call
            // returns without waiting.
            isFragranceOneVialContainerVisible.value = true
        } else {
            // animateTo suspends until the spring settles at targetOffset; if another animation
            // interrupts it, a CancellationException is thrown and the wick cap stays visible.
            fragranceOneVialContainerYOffset.animateTo(
                targetValue = targetOffset,
                animationSpec = spring(
                    dampingRatio = Spring.DampingRatioNoBouncy,
                    stiffness = Spring.StiffnessVeryLow
                )
            )
        }
        // Reached after either branch, so the cap is hidden whether the container was just shown
        // or finished moving.
        isFragranceOneWickCapVisible.value = false
    } else if (selectedBayType == DiffuserBayType.SECOND_BAY) {
        if (!isFragranceTwoVialContainerVisible.value) {
            // Same rule as the first bay: showing the container skips the animation.
            isFragranceTwoVialContainerVisible.value = true
        } else {
            fragranceTwoVialContainerYOffset.animateTo(
                targetValue = targetOffset,
                animationSpec = spring(
                    dampingRatio = Spring.DampingRatioNoBouncy,
                    stiffness = Spring.StiffnessVeryLow
                )
            )
        }
        // As for the first bay, the cap is hidden only after the container is shown or has
        // settled.
        isFragranceTwoWickCapVisible.value = false
    }
}
