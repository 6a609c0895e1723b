package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * What the fragrance set-up main screen hands to each model's screen: the zoom state, the animated
 * vial and wick cap of each bay, and the taps the model screens forward.
 */
data class FragranceSetupMainScreenUIData(
    val isZoomedOut: Boolean,
    val firstVialYOffset: Animatable<Float, AnimationVector1D>,
    val isFirstVialVisible: Boolean,
    val secondVialYOffset: Animatable<Float, AnimationVector1D>,
    val isSecondVialVisible: Boolean,
    val firstCapYOffset: Animatable<Float, AnimationVector1D>,
    val isFirstCapVisible: Boolean,
    val secondCapYOffset: Animatable<Float, AnimationVector1D>,
    val isSecondCapVisible: Boolean,
    val onPrimaryButtonClicked: () -> Unit,
    val onBackClicked: () -> Unit,
    val onCloseClicked: () -> Unit,
    val onWhenToReplaceFragrancesClicked: (() -> Unit)?,
)
