/*
 * Draws a circle in glowColor at 0.85 alpha, centred on the drawing area, but only when visible
 * and active are both true.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp

internal class DrawGlowBehind(
    private val visible: Boolean,
    private val active: Boolean,
    private val glowColor: Color,
    private val radius: Dp,
) {
    internal fun DrawScope.drawGlow() {
        if (visible && active) {
            drawCircle(
                color = glowColor.copy(alpha = 0.85f),
                radius = radius.toPx(),
            )
        }
    }
}
