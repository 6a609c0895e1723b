package unnamed

import android.graphics.Color

/**
 * Converts a [HsvColor] to an android color.
 *
 * @return an android color [Int] that can be passed to a [android.graphics.Paint].
 */
public fun HsvColor.toColor(): Int =
    Color.HSVToColor(
        (alpha * 255).toInt(), floatArrayOf(hue, saturation, value)
    )
