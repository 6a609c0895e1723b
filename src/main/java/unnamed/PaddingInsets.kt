/*
 * Fixed per-side insets in Dp, each converted to whole pixels through the given Density2's
 * roundToPx; left and right ignore layoutDirection, so they are not swapped in right-to-left
 * layouts.
 */
package unnamed

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

data class PaddingInsets(
    val left: Dp,
    val top: Dp,
    val right: Dp,
    val bottom: Dp
) : PaddingValues2 {
    override fun calculateBottomPadding(density: Density2): Int = density.roundToPx(bottom)

    override fun calculateLeftPadding(density: Density2, layoutDirection: LayoutDirection): Int =
        density.roundToPx(left)

    override fun calculateRightPadding(density: Density2, layoutDirection: LayoutDirection): Int =
        density.roundToPx(right)

    override fun calculateTopPadding(density: Density2): Int = density.roundToPx(top)

    override fun toString(): String =
        "Insets(left=$left, top=$top, right=$right, bottom=$bottom)"
}
