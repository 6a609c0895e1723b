/*
 * Draws a circle in highlightColor at 0.85 alpha, centred on the drawing area, only when visible
 * and active are both true.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp

internal class DrawHighlightBehind(
    private val visible: Boolean,
    private val active: Boolean,
    private val highlightColor: Color,
    private val radius: Dp,
) {
    internal fun DrawScope.drawHighlight() {
        if (visible && active) {
            drawCircle(
                color = highlightColor.copy(alpha = 0.85f),
                radius = radius.toPx(),
            )
        }
    }
}
