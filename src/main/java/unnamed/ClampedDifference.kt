/*
 * Subtracts one set of paddings from another side by side, never going below zero. Each calculate
 * method asks both operands for the same side, with the same density (and layout direction for
 * left and right), and clamps the difference at zero. Equality and hashing depend on both operands
 * in order, so (a - b) does not equal (b - a).
 */
package unnamed

class ClampedDifference(private val left: PaddingValues, private val right: PaddingValues) : PaddingValues {
    override fun calculateTopPadding(density: Density): Int {
        // A top of 8 minus a top of 12 gives -4, which is clamped to 0.
        return (left.calculateTopPadding(density) - right.calculateTopPadding(density)).coerceAtLeast(0)
    }

    override fun calculateLeftPadding(density: Density, layoutDirection: LayoutDirection): Int {
        return (left.calculateLeftPadding(density, layoutDirection) - right.calculateLeftPadding(density, layoutDirection)).coerceAtLeast(0)
    }

    override fun calculateBottomPadding(density: Density): Int {
        return (left.calculateBottomPadding(density) - right.calculateBottomPadding(density)).coerceAtLeast(0)
    }

    override fun calculateRightPadding(density: Density, layoutDirection: LayoutDirection): Int {
        return (left.calculateRightPadding(density, layoutDirection) - right.calculateRightPadding(density, layoutDirection)).coerceAtLeast(0)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ClampedDifference) return false
        return other.left == left && other.right == right
    }

    override fun hashCode(): Int {
        return left.hashCode() * 31 + right.hashCode()
    }

    override fun toString(): String =
        "($left - $right)"
}
