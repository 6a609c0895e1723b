/*
 * Draws a badge circle on a DrawScope, only when both hasBadge and isVisible are true, using the
 * given color with its alpha set to 0.85.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp

class BadgeCircleDrawer(
    private val hasBadge: Boolean,
    private val isVisible: Boolean,
    private val color: Color,
    private val radius: Dp
) : Function1<DrawScope, Unit> {
    override fun invoke(drawScope: DrawScope) {
        if (hasBadge && isVisible) {
            // The radius is converted from Dp to pixels with the scope's density, and with no
            // center given the circle is centered in the draw area.
            drawScope.drawCircle(
                color = color.copy(alpha = .85f),
                radius = with(drawScope) { radius.toPx() }
            )
        }
    }
}
