/*
 * Holds four corner radii, one per corner, as an immutable value and gives it value equality,
 * hashing and a readable text form. Each corner is compared, hashed and formatted through
 * DpConverter, in the same fixed order: topStart, topEnd, bottomStart, bottomEnd.
 */
package unnamed

class ContainerCornerRadius(
    val topStart: Float,
    val topEnd: Float,
    val bottomStart: Float,
    val bottomEnd: Float
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContainerCornerRadius) return false
        val corners = other
        // The first corner that differs stops the check with false.
        if (!DpConverter.equal(topStart, corners.topStart)) return false
        if (!DpConverter.equal(topEnd, corners.topEnd)) return false
        if (!DpConverter.equal(bottomStart, corners.bottomStart)) return false
        if (!DpConverter.equal(bottomEnd, corners.bottomEnd)) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash folds the four corner hashes as 31*result + next, wrapping on Int overflow.
        // With corner hashes a, b, c and d this gives 29791a + 961b + 31c + d.
        var result = DpConverter.hash(this.topStart)
        result = 31 * result + DpConverter.hash(topEnd)
        result = 31 * result + DpConverter.hash(bottomStart)
        result = 31 * result + DpConverter.hash(bottomEnd)
        return result
    }

    override fun toString(): String {
        return "ContainerCornerRadius(topStart=${DpConverter.describe(topStart)}, topEnd=${DpConverter.describe(topEnd)}, " +
                "bottomStart=${DpConverter.describe(bottomStart)}, bottomEnd=${DpConverter.describe(bottomEnd)})"
    }
}
