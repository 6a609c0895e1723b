/*
 * An Oklab colour space that converts between L, a, b values and XYZ through an LMS step. toXy and
 * toZ clamp the input, map it to LMS, cube each value and map to XYZ. toXy packs x and y into one
 * Long, and toZ returns z. toColor runs the other way: matrix, cube root, matrix, then a Color in
 * the target space. Matrices are stored column-major, so the entry for row r and column c sits at
 * index c*3+r.
 */
package unnamed

internal class OklabColorSpace(name: String, id: Int) : ColorSpace2(name, ColorModel.Lab, id) {
    /**
     * L spans 0 to 1 and a and b span -0.5 to 0.5, the same bounds toXy and toZ clamp to.
     */
    override fun getMinValue(component: Int) = if (component == 0) 0.0f else -0.5f
    override fun getMaxValue(component: Int) = if (component == 0) 1.0f else 0.5f

    override fun toXy(r: Float, g: Float, b: Float): Long {
        // Clamp L to [0, 1] and a, b to [-0.5, 0.5], then go through LMS back to XYZ
        var x = r.coerceIn(0.0f, 1.0f)
        var y = g.coerceIn(-0.5f, 0.5f)
        var z = b.coerceIn(-0.5f, 0.5f)

        // inverseLmsMatrix undoes lmsToLinearMatrix, turning L, a, b back into cube-rooted LMS.
        val l = x * inverseLmsMatrix[0] + y * inverseLmsMatrix[3] + z * inverseLmsMatrix[6]
        val m = x * inverseLmsMatrix[1] + y * inverseLmsMatrix[4] + z * inverseLmsMatrix[7]
        val s = x * inverseLmsMatrix[2] + y * inverseLmsMatrix[5] + z * inverseLmsMatrix[8]

        // Cubing undoes the cube root taken in toColor.
        val L = l * l * l
        val M = m * m * m
        val S = s * s * s

        x = L * inverseForwardMatrix[0] + M * inverseForwardMatrix[3] + S * inverseForwardMatrix[6]
        y = L * inverseForwardMatrix[1] + M * inverseForwardMatrix[4] + S * inverseForwardMatrix[7]

        // x's raw bits fill the high 32 bits; y is masked because toLong sign-extends, so a
        // negative y would otherwise set all high bits and overwrite x.
        return (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
    }

    /**
     * Same path as toXy, but returns only the third row of the final matrix product.
     */
    override fun toZ(r: Float, g: Float, b: Float): Float {
        // Clamp L to [0, 1] and a, b to [-0.5, 0.5], then go through LMS back to XYZ
        var x = r.coerceIn(0.0f, 1.0f)
        var y = g.coerceIn(-0.5f, 0.5f)
        var z = b.coerceIn(-0.5f, 0.5f)

        val l = x * inverseLmsMatrix[0] + y * inverseLmsMatrix[3] + z * inverseLmsMatrix[6]
        val m = x * inverseLmsMatrix[1] + y * inverseLmsMatrix[4] + z * inverseLmsMatrix[7]
        val s = x * inverseLmsMatrix[2] + y * inverseLmsMatrix[5] + z * inverseLmsMatrix[8]

        val L = l * l * l
        val M = m * m * m
        val S = s * s * s

        return L * inverseForwardMatrix[2] + M * inverseForwardMatrix[5] + S * inverseForwardMatrix[8]
    }

    /**
     * Unlike toXy and toZ, the input is not clamped here; cube roots of negative LMS values stay
     * negative.
     */
    override fun toColor(r: Float, g: Float, b: Float, alpha: Float, colorSpace: ColorSpace2): Long {
        val l = r * linearToLmsMatrix[0] + g * linearToLmsMatrix[3] + b * linearToLmsMatrix[6]
        val m = r * linearToLmsMatrix[1] + g * linearToLmsMatrix[4] + b * linearToLmsMatrix[7]
        val s = r * linearToLmsMatrix[2] + g * linearToLmsMatrix[5] + b * linearToLmsMatrix[8]

        val l_ = cubeRoot(l)
        val m_ = cubeRoot(m)
        val s_ = cubeRoot(s)

        val ro = l_ * lmsToLinearMatrix[0] + m_ * lmsToLinearMatrix[3] + s_ * lmsToLinearMatrix[6]
        val go = l_ * lmsToLinearMatrix[1] + m_ * lmsToLinearMatrix[4] + s_ * lmsToLinearMatrix[7]
        val bo = l_ * lmsToLinearMatrix[2] + m_ * lmsToLinearMatrix[5] + s_ * lmsToLinearMatrix[8]

        return Color(ro, go, bo, alpha, colorSpace).value
    }

    companion object {
        /**
         * Computed once per class load as the product of the fixed XYZ-to-LMS matrix and the
         * standard adaptation from the source white to the target white.
         */
        val linearToLmsMatrix = run {
            val XYZ_TO_LMS = floatArrayOf(
                0.818933f, 0.032984544f, 0.0482003f,
                0.36186674f, 0.9293119f, 0.26436627f,
                -0.12885971f, 0.03614564f, 0.6338517f
            )
            // XYZ to LMS, combined with the white point adaptation
            mat3ProductOf(
                XYZ_TO_LMS,
                adaptationMatrix(
                    Adaptation.standard.transform,
                    Illuminance.sourceWhite.toXyz(),
                    Illuminance.targetWhite.toXyz()
                )
            )
        }

        /**
         * Inverse of linearToLmsMatrix, taking cubed LMS back to XYZ.
         */
        val inverseForwardMatrix = mat3invert(linearToLmsMatrix)

        val lmsToLinearMatrix = floatArrayOf(
            0.21045426f, 1.9779985f, 0.025904037f,
            0.7936178f, -2.4285922f, 0.78277177f,
            -0.004072047f, 0.4505937f, -0.80867577f
        )

        val inverseLmsMatrix = mat3invert(lmsToLinearMatrix)
    }
}
