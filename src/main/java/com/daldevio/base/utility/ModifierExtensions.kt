package com.daldevio.base.utility

import android.graphics.BlurMaskFilter
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp

/**
 * Sets the accessibility label that screen readers announce for this element.
 */
fun Modifier.contentDescription(text: String): Modifier =
    this.semantics { contentDescription = text }

/**
 * A frosted-glass look: the element is clipped to rounded corners over a translucent colour.
 */
fun Modifier.glassMorphicEffect(cornerRadius: Dp, color: Color): Modifier =
    this.clip(RoundedCornerShape(cornerRadius)).background(color, RoundedCornerShape(cornerRadius))

/**
 * Draws a blurred shadow behind the element that trails lengthShadow away from it in the direction of shadowAngle
 * (degrees, 0 = up, 180 = down). The tail is hideHorizontalShadow narrower than the element on each side and
 * heightOfEffect times its height; its alpha is shadowAlpha, shadowEffect of it at the far end, dimmed by dimModifier.
 */
fun Modifier.componentDirectionalShadow(
    shadowColor: Color,
    shadowAlpha: Float,
    lengthShadow: Dp,
    hideHorizontalShadow: Dp,
    shadowAngle: Float,
    radius: Dp,
    heightOfEffect: Float,
    shadowEffect: Float,
    dimModifier: Float,
): Modifier = this.drawBehind {
    val inset = hideHorizontalShadow.toPx()
    val height = size.height * heightOfEffect
    val paint = Paint()
    paint.asFrameworkPaint().apply {
        isAntiAlias = true
        if (radius.toPx() > 0f) maskFilter = BlurMaskFilter(radius.toPx(), BlurMaskFilter.Blur.NORMAL)
    }
    rotate(shadowAngle) {
        drawIntoCanvas { canvas ->
            // Near part at full shadow alpha, the tail beyond it fainter.
            paint.color = shadowColor.copy(alpha = (shadowAlpha * dimModifier).coerceIn(0f, 1f))
            canvas.drawRoundRect(inset, size.height - height, size.width - inset, size.height, height / 2, height / 2, paint)
            paint.color = shadowColor.copy(alpha = (shadowAlpha * shadowEffect * dimModifier).coerceIn(0f, 1f))
            canvas.drawRoundRect(inset, -lengthShadow.toPx(), size.width - inset, size.height / 2, height / 2, height / 2, paint)
        }
    }
}
