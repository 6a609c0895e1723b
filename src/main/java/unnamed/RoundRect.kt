package unnamed

import androidx.compose.ui.geometry.CornerRadius

class RoundRect(
    /**
     * The left-most position of the rect.
     */
    val left: Float,

    /**
     * The top position of the rect.
     */
    val top: Float,

    /**
     * The right-most position of the rect.
     */
    val right: Float,

    /**
     * The bottom position of the rect.
     */
    val bottom: Float,

    /**
     * The top-left corner radius of the the rect
     */
    val topLeft: CornerRadius,

    /**
     * The top-right corner radius of the the rect
     */
    val topRight: CornerRadius,

    /**
     * The bottom-right corner radius of the the rect
     */
    val bottomRight: CornerRadius,

    /**
     * The bottom-left corner radius of the the rect
     */
    val bottomLeft: CornerRadius
) {
    /**
     * The height of the rect
     */
    val height: Float get() = bottom - top

    /**
     * The width of the rect
     */
    val width: Float get() = right - left

    companion object {
        /**
         * A rounded rectangle with coordinates all zero.
         */
        val Zero: RoundRect = RoundRectFactory.create(0.0f, 0.0f, 0.0f, 0.0f, CornerRadius.Zero)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RoundRect) return false

        // Float.compareTo is used instead of ==, so NaN equals NaN and 0.0f differs from -0.0f.
        // This stays consistent with the Float.hashCode values used in hashCode.
        if (left.compareTo(other.left) != 0 || top.compareTo(other.top) != 0 ||
            right.compareTo(other.right) != 0 || bottom.compareTo(other.bottom) != 0
        ) {
            return false
        }

        if (topLeft != other.topLeft) return false
        if (topRight != other.topRight) return false
        if (bottomRight != other.bottomRight) return false
        if (bottomLeft != other.bottomLeft) return false

        return true
    }

    /**
     * This hashes the same eight fields that equals compares, so equal rects always produce equal
     * hash codes.
     */
    override fun hashCode(): Int {
        var result = left.hashCode()
        result = 31 * result + top.hashCode()
        result = 31 * result + right.hashCode()
        result = 31 * result + bottom.hashCode()

        result = 31 * result + topLeft.hashCode()
        result = 31 * result + topRight.hashCode()
        result = 31 * result + bottomRight.hashCode()
        result = 31 * result + bottomLeft.hashCode()

        return result
    }

    override fun toString(): String {
        val topLeft = topLeft
        val topRight = topRight
        val bottomRight = bottomRight
        val bottomLeft = bottomLeft
        val rect =
            "${FloatFormat.format(left, 1)}, ${FloatFormat.format(top, 1)}, " +
                    "${FloatFormat.format(right, 1)}, ${FloatFormat.format(bottom, 1)}"
        // When all four corners match, a single radius is printed, or an x and y pair if the
        // corner is elliptical. Otherwise each corner is listed separately.
        if (topLeft == topRight && topRight == bottomRight && bottomRight == bottomLeft) {

            return if (topLeft.x == topLeft.y) {
                "RoundRect(rect=$rect, radius=${FloatFormat.format(topLeft.x, 1)})"
            } else {
                "RoundRect(rect=$rect, x=${FloatFormat.format(topLeft.x, 1)}, y=${
                    FloatFormat.format(
                        topLeft.y,
                        1
                    )
                })"
            }
        }

        return "RoundRect(rect=$rect, topLeft=$topLeft, topRight=$topRight, " +
                "bottomRight=$bottomRight, bottomLeft=$bottomLeft)"
    }
}
