/*
 * Pairs an animatable Y offset for the fragrance wick cap with a flag for its visibility.
 */
package com.daldevio.designsystem.utility

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

data class FragrancesCapContainerDetails(
    val fragranceWickCapYOffset: Animatable<Float, AnimationVector1D>,
    val isFragranceWickCapVisible: Boolean
)
