/*
 * Describes a shadow by a packed Long color, a packed Long offset and a blur radius, with value
 * equality, hashing and a text form. Color and offset are compared, hashed and described through
 * PackedColor and Offset.
 */
package unnamed

class Shadow(
    val color: Long = ColorFactory.fromArgb(4278190080L),
    val offset: Long = Offset.Companion.zero(),
    val blurRadius: Float = 0.0f
) {
    companion object {
        /**
         * A single shared instance built from every default value. Other shadows with the same
         * values equal it through equals, not through identity.
         */
        val Default = Shadow()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Shadow) return false

        val thisColor = color
        val otherColor = other.color
        if (!PackedColor.equal(thisColor, otherColor)) return false

        if (!Offset.equal(offset, other.offset)) return false

        // The blur radius is compared last, as a plain Float.
        return blurRadius == other.blurRadius
    }

    override fun hashCode(): Int {
        var result = PackedColor.hash(color)
        result = 31 * result + Offset.hash(offset)
        result = 31 * result + blurRadius.hashCode()
        return result
    }

    override fun toString(): String {
        return "Shadow(color=${PackedColor.describe(color)}, offset=${Offset.describe(offset)}, blurRadius=$blurRadius)"
    }
}
