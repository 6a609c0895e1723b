/*
 * Draw lambda that paints a filled translucent circle, only when both of its flags are true.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp

class CircleBehindDrawer(
    private val showCircle: Boolean,
    private val isVisible: Boolean,
    private val color: Color,
    private val radius: Dp
) : (DrawScope) -> Unit {
    override fun invoke(dc: DrawScope) = drawCircle(dc)

    fun drawCircle(drawScope: DrawScope) {
        // If either flag is false, nothing is drawn.
        if (showCircle && isVisible) {
            // Alpha is forced to 0.85 whatever the color's own alpha. The radius is converted with
            // the scope's density, and the circle is centered in the draw area.
            drawScope.drawCircle(
                color = color.copy(alpha = 0.85f),
                radius = with(drawScope) { radius.toPx() }
            )
        }
    }
}
