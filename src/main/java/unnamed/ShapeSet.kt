/*
 * Holds five shape specs, one per size, each defaulting to the matching ShapeDefaults entry.
 * Equality, hashing and text are written by hand over all five fields.
 */
package unnamed

class ShapeSet(
    val extraSmall: ShapeSpec = ShapeDefaults.ExtraSmall,
    val small: ShapeSpec = ShapeDefaults.Small,
    val medium: ShapeSpec = ShapeDefaults.Medium,
    val large: ShapeSpec = ShapeDefaults.Large,
    val extraLarge: ShapeSpec = ShapeDefaults.ExtraLarge
) {
    /**
     * Two sets are equal when all five specs are pairwise equal. The identity check returns early
     * for the same instance.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShapeSet) return false
        if (extraSmall != other.extraSmall) return false
        if (small != other.small) return false
        if (medium != other.medium) return false
        if (large != other.large) return false
        if (extraLarge != other.extraLarge) return false
        return true
    }

    override fun hashCode(): Int {
        // Folds the five hashes with multiplier 31 in declaration order, so equal sets always hash
        // equally.
        var result = extraSmall.hashCode()
        result = 31 * result + small.hashCode()
        result = 31 * result + medium.hashCode()
        result = 31 * result + large.hashCode()
        result = 31 * result + extraLarge.hashCode()
        return result
    }

    override fun toString(): String =
        "Shapes(extraSmall=$extraSmall, small=$small, medium=$medium, large=$large, extraLarge=$extraLarge)"
}
