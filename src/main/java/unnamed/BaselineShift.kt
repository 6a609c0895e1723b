package unnamed

/**
 * Superscript and Subscript use the same magnitude with opposite signs. None is zero.
 */
@JvmInline
value class BaselineShift(val multiplier: Float) {

    companion object {
        /**
         * No baseline shift. Resets to the normal baseline
         */
        val None = BaselineShift(0f)

        /**
         * superscript
         */
        val Superscript = BaselineShift(0.5f)

        /**
         * subscript
         */
        val Subscript = BaselineShift(-0.5f)
    }

    override fun toString(): String = "BaselineShift(multiplier=$multiplier)"
}
