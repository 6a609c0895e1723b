/*
 * Groups pixel sizes for a tooltip pointer with its placement and distance, plus mutable X and Y
 * offsets that start at t86(0f).
 */
package unnamed

import androidx.compose.runtime.mutableStateOf

data class TooltipSettings(
    val tooltipPointerPosition: AlignedPaddingSpec,
    val distance: t86,
    val pointerBasePx: Float,
    val pointerLengthPx: Float,
    val pointerCornerRadiusPx: Float,
    val isRoundingBase: Boolean
) {
    val halfPointerBase = pointerBasePx / 2

    /**
     * The offsets are declared outside the constructor, so equals, hashCode and copy ignore them,
     * and a copy starts again at zero.
     */
    val offsetX = mutableStateOf(t86(0f))
    val offsetY = mutableStateOf(t86(0f))
}
