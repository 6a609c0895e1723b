/*
 * Bundles the alignment, Int-to-IntSize size function, v27 animation spec and clip flag of a size
 * change, with a readable toString.
 */
package unnamed

import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.IntSize

data class ChangeSizeParams(
    val alignment: Alignment,
    val size: (Int) -> IntSize,
    val animationSpec: v27<*>,
    val clip: Boolean
) {
    override fun toString(): String =
        "ChangeSize(alignment=$alignment, size=$size, animationSpec=$animationSpec, clip=$clip)"
}
