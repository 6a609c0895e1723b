/*
 * Groups a nullable vial URL, an animatable vertical offset and a visibility flag for a vial
 * container.
 */
package com.daldevio.designsystem.utility

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

data class FragranceContainerDetails(
    val vialUrl: String?,
    val fragranceVialContainerYOffset: Animatable<Float, AnimationVector1D>,
    val isFragranceVialContainerVisible: Boolean,
)
