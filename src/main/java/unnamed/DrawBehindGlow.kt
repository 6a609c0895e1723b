/*
 * Acts as a draw-behind callback that paints a glow circle when both isEnabled and isOn are true,
 * and draws nothing otherwise.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp

class DrawBehindGlow(
    private val isEnabled: Boolean,
    private val isOn: Boolean,
    private val color: Color,
    private val radius: Dp,
) : (DrawScope) -> Unit {
    override fun invoke(drawBehind: DrawScope) {
        if (isEnabled) {
            val useGlow = isOn
            if (useGlow) {
                with(drawBehind) {
                    // With no center given, the circle sits at the scope's center. The color is
                    // drawn at 0.85 alpha, and the radius is converted from dp to pixels using the
                    // scope's density.
                    drawCircle(
                        color = color.copy(alpha = 0.85f),
                        radius = radius.toPx(),
                    )
                }
            }
        }
    }
}
