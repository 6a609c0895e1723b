/*
 * Paints a badge circle onto a DrawScope when hasBadge and isVisible are both true, with the
 * color's alpha replaced by 0.85 rather than multiplied.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp

class CircleBadgeDrawer(
    private val hasBadge: Boolean,
    private val isVisible: Boolean,
    private val color: Color,
    private val radius: Dp
) : Function1<DrawScope, Unit> {
    override fun invoke(drawScope: DrawScope) {
        // Inside apply, radius.toPx() resolves against the scope's density, and drawCircle with no
        // center places the circle in the middle of the draw area.
        drawScope.apply {
            if (hasBadge && isVisible) {
                drawCircle(
                    color = color.copy(alpha = 0.85f),
                    radius = radius.toPx()
                )
            }
        }
    }
}
