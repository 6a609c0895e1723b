/*
 * Applies a DrawStyle to the TextPaint of the spanned text: the default style fills, and a
 * StrokeStyle switches to stroking and copies width, miter, join, cap and path effect onto the
 * paint.
 */
package unnamed

import android.graphics.Paint
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

/**
 * 让 Text 走 native Paint 的 stroke 绘制路径，
 * 使 PathEffect 正常作用。
 */
class StrokeStyleSpan(private val style: DrawStyle) : CharacterStyle(), UpdateAppearance {
    /**
     * Cap values matching none of the three known caps fall back to BUTT, Paint's default cap.
     */
    private fun Int.toPaintCap(): Paint.Cap = when {
        StrokeCap.e(this, StrokeCap.Butt) -> Paint.Cap.BUTT
        StrokeCap.e(this, StrokeCap.Round) -> Paint.Cap.ROUND
        StrokeCap.e(this, StrokeCap.Square) -> Paint.Cap.SQUARE
        else -> Paint.Cap.BUTT
    }

    /**
     * Unknown join values likewise fall back to MITER, Paint's default join.
     */
    private fun Int.toPaintJoin(): Paint.Join = when {
        StrokeJoin.e(this, StrokeJoin.Miter) -> Paint.Join.MITER
        StrokeJoin.e(this, StrokeJoin.Round) -> Paint.Join.ROUND
        StrokeJoin.e(this, StrokeJoin.Bevel) -> Paint.Join.BEVEL
        else -> Paint.Join.MITER
    }
    override fun updateDrawState(tp: TextPaint?) {
        // A null paint leaves nothing to update.
        tp ?: return
        val style = style
        when (style) {
            DefaultDrawStyle -> {
                tp.style = Paint.Style.FILL
            }

            is StrokeStyle -> {
                tp.style = Paint.Style.STROKE
                tp.strokeWidth = style.width
                // The miter limit only takes effect when the join is MITER.
                tp.strokeMiter = style.miter

                tp.strokeJoin = style.join.toPaintJoin()
                tp.strokeCap = style.cap.toPaintCap()

                // 没有 pathEffect 时清除 Paint 上的 PathEffect
                tp.pathEffect = style.pathEffect?.let { PathEffectUtils.unwrapPathEffect(it) }
            }
        }
    }
}
