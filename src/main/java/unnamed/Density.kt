/*
 * Converts rectangles from pixels to dp by dividing each edge by the density factor.
 */
package unnamed

import android.graphics.Rect

interface Density {
    val density: Float

    fun toRectDp(rect: Rect): Rect =
        Rect(toDp(rect.left), toDp(rect.top), toDp(rect.right), toDp(rect.bottom))

    fun toDpRect(rect: DpRect): DpRect =
        DpRect.of(toDp(rect.left), toDp(rect.top), toDp(rect.right), toDp(rect.bottom))

    /**
     * Example: 300 px at density 2.0 gives 150.0, which toIntValue then turns into the Int result.
     */
    fun toDp(px: Int): Int = (px / density).toIntValue()
}
