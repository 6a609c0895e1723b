package unnamed

class TextGeometricTransform(
    /**
     * The horizontal scale factor, where 1.0f is the identity.
     */
    val scaleX: Float,
    /**
     * The horizontal skew factor where 0.0f is the identity
     */
    val skewX: Float
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextGeometricTransform) return false
        // Value equality on both factors, consistent with hashCode.
        return scaleX == other.scaleX && skewX == other.skewX
    }

    override fun hashCode(): Int = scaleX.hashCode() * 31 + skewX.hashCode()

    override fun toString(): String = "TextGeometricTransform(scaleX=$scaleX, skewX=$skewX)"

    companion object {
        /**
         * Scale 1 and skew 0 leave text unchanged, so this is the no-op transform.
         */
        val Identity = TextGeometricTransform(1.0f, 0.0f)
    }
}
