package unnamed

class XyzColor(
    val x: Float,
    val y: Float,
    val z: Float,
    val alpha: Float,
    val space: ColorSpace,
) {

    /**
     * Companion that delegates to the predefined XYZ color space.
     */
    companion object : ColorSpace by ColorSpaces.xyz()

    /**
     * Converts this color into the color space passed as a parameter,
     * using the default source and target adaptation matrices.
     * If [space] uses the same illuminant as this color's space,
     * this color is returned unchanged.
     *
     * @param space The target color space
     * @return The current XYZ color converted into a color in the specified color space
     */
    fun convertTo(space: ColorSpace): XyzColor =
        convertWith(space, defaultSourceMatrix(), defaultTargetMatrix())

    /**
     * Converts this color into the color space passed as a parameter,
     * using the given adaptation matrices.
     * If [space] uses the same illuminant as this color's space,
     * this XYZ color instance is returned untouched.
     *
     * @param space The target color space
     * @param sourceMatrix The adaptation matrix for this color's illuminant
     * @param targetMatrix The adaptation matrix for the target color space's illuminant
     * @return The current XYZ color converted into a color in the specified color space
     */
    fun convertWith(
        space: ColorSpace,
        sourceMatrix: FloatArray,
        targetMatrix: FloatArray,
    ): XyzColor {
        /**
         * This returns the same instance, so the result keeps this color's space rather than
         * taking [space].
         */
        if (space.illuminant == this.space.illuminant) return this

        // Computes the chromatic adaptation matrix from the source XYZ to the destination XYZ
        val matrix =
            chromaticAdaptationMatrix(
                space,
                this.space.illuminant.whitePoint(),
                sourceMatrix,
                targetMatrix,
            )

        // Applies the adaptation matrix
        return space.create(
            x * matrix[0, 0] + y * matrix[1, 0] + z * matrix[2, 0],
            x * matrix[0, 1] + y * matrix[1, 1] + z * matrix[2, 1],
            x * matrix[0, 2] + y * matrix[1, 2] + z * matrix[2, 2],
            alpha,
        )
    }

    /**
     * Converts this XYZ color into a color in the specified color space.
     *
     * @param space The target color space
     * @return A color in the specified color space
     */
    fun toColor(space: TargetSpace): ColorValue {
        // The color is first adapted to the target's illuminant, so the space matrix and encoder
        // work on values with the matching white point.
        val xyz = convertTo(chromaticAdaptationFor(space.illuminant()))
        // These are still the adapted x, y and z, named for their role as matrix inputs.
        val r = xyz.x
        val g = xyz.y
        val b = xyz.z

        val encoder = space.encoder()
        val matrix = Matrix3(space.matrix())

        // These are linear results. The encoder is applied per channel afterwards, and alpha
        // passes through unchanged.
        val ro = r * matrix[0, 0] + g * matrix[1, 0] + b * matrix[2, 0]
        val go = r * matrix[0, 1] + g * matrix[1, 1] + b * matrix[2, 1]
        val bo = r * matrix[0, 2] + g * matrix[1, 2] + b * matrix[2, 2]

        return space.create(
            encoder.encode(ro),
            encoder.encode(go),
            encoder.encode(bo),
            alpha,
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is XyzColor) return false

        // Floats compare by their bit patterns here, matching the hash code, so NaN components
        // equal each other and zeros of different sign stay distinct.
        if (x.toBits() != other.x.toBits()) return false
        if (y.toBits() != other.y.toBits()) return false
        if (z.toBits() != other.z.toBits()) return false
        if (alpha.toBits() != other.alpha.toBits()) return false
        if (space != other.space) return false

        return true
    }

    override fun hashCode(): Int {
        // This folds in the same five fields that equals compares, in declaration order.
        var result = x.hashCode()
        result = 31 * result + y.hashCode()
        result = 31 * result + z.hashCode()
        result = 31 * result + alpha.hashCode()
        result = 31 * result + space.hashCode()
        return result
    }

    override fun toString(): String = "XYZ(x=$x, y=$y, z=$z, alpha=$alpha, space=$space)"
}
