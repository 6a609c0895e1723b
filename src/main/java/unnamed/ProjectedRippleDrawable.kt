package unnamed

import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/**
 * When bounded, the white ColorDrawable mask keeps the ripple inside the bounds; when unbounded,
 * there is no mask. The black color is only a starting value until setRippleColor is called.
 */
class ProjectedRippleDrawable(private val bounded: Boolean) : RippleDrawable(
    ColorStateList.valueOf(Color.Black.toArgb()),
    null,
    if (bounded) ColorDrawable(Color.White.toArgb()) else null
) {
    private var rippleColor: Color? = null
    private var projected = false
    private var radius: Int? = null

    private fun Color.scaleAlpha(alpha: Float): Color {
        // Before P the alpha is doubled, so 0.3 becomes 0.6 and 0.7 becomes 1.4, which is then
        // capped at 1.
        val alphaMultiplier = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            alpha * 2
        } else {
            alpha
        }

        return copy(alpha = alphaMultiplier.coerceAtMost(1f))
    }

    /**
     * Applies [color] with the given [alpha] as the ripple color. Before [Build.VERSION_CODES.P]
     * the alpha is doubled; it is capped at 1. The drawable is only updated when the resulting
     * color changes.
     */
    fun setRippleColor(color: Color, alpha: Float) {
        val rippleAlpha = color.scaleAlpha(alpha)
        if (rippleColor == null || rippleAlpha != rippleColor) {
            rippleColor = rippleAlpha
            setColor(ColorStateList.valueOf(rippleColor!!.toArgb()))
        }
    }

    /**
     * Ensures the ripple radius is set. Only supported on [Build.VERSION_CODES.M]+.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun setRippleRadius(pixelRadius: Int) {
        if (radius == null || radius != pixelRadius) {
            radius = pixelRadius
            RippleRadiusSetter.applyRadius(this, pixelRadius)
        }
    }

    // While unbounded, the drawable reports itself as projected for the duration of
    // super.getDirtyBounds().
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun getDirtyBounds(): Rect {
        if (!bounded) projected = true
        val dirtyBounds = super.getDirtyBounds()
        projected = false
        return dirtyBounds
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun isProjected(): Boolean = projected

    @RequiresApi(Build.VERSION_CODES.M)
    private object RippleRadiusSetter {
        fun applyRadius(
            drawable: RippleDrawable,
            radius: Int,
        ) {
            drawable.radius = radius
        }
    }
}
