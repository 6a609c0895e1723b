package unnamed

/**
 * Immutable integer rectangle. Describes a rectangle defined by its
 * top-left corner (x0, y0) and bottom-right (x1, y1). These are often labeled
 * left/top/right/bottom.
 */
internal data class IntRect(
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int
) {

    /**
     * Vertical size of the rectangle - the distance between bottom and top.
     */
    val height: Int get() = bottom - top

    /**
     * Horizontal size of the rectangle - the distance between right and left.
     */
    val width: Int get() = right - left

    /**
     * Only the top-left corner is packed; right and bottom are not included.
     */
    fun packTopLeft(): Long = IntOffsetPacker.pack(left, top)

    fun offset(x: Int, y: Int): IntRect {
        // All four edges move by the same amount, so size is kept: (0,0,4,3).offset(2,1) gives
        // (2,1,6,4).
        return IntRect(left + x, top + y, right + x, bottom + y)
    }

    /** `true` iff this rectangle's width or height is zero or less */
    val isEmpty: Boolean get() = left >= right || top >= bottom

    override fun toString(): String = "IntRect.fromLTRB($left, $top, $right, $bottom)"

    companion object {
        /** A rectangle with all coordinates set to 0. */
        val ZERO = IntRect(0, 0, 0, 0)
    }
}
