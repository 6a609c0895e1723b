/*
 * Defines an RGB color space from a white point, transfer functions and three xyY primaries. Its
 * RGB-to-XYZ matrix and the inverse are derived once at construction, and createColor ties each
 * new color to this instance.
 */
package unnamed

class RgbColorSpace(
    val name: String,
    override val whitePoint: WhitePoint,
    override val transferFunctions: RgbSpace.TransferFunctions,
    val r: CieXyY,
    val g: CieXyY,
    val b: CieXyY
) : RgbSpace {
    val names: List<*> = componentsOf("RGB")

    override val transform: FloatArray =
        rgbToXyzMatrix(whitePoint, r, g, b)

    /**
     * Property initializers run in declaration order, so transform is already set when it is
     * inverted here.
     */
    override val inverseTransform: FloatArray =
        invert(transform.wrap())

    override fun createColor(red: Float, green: Float, blue: Float, alpha: Float): RgbColor =
        RgbColor(red, green, blue, alpha, this)

    /**
     * Cheaper fields are checked first. Two spaces are equal only when the name, white point,
     * transfer functions and all three primaries match, and hashCode mixes these same six fields.
     */
    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true

            other !is RgbColorSpace -> return false

            name != other.name -> return false

            whitePoint != other.whitePoint -> return false

            transferFunctions != other.transferFunctions -> return false
        }

        // Primaries are compared last
        return r == other.r &&
                g == other.g &&
                b == other.b
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + whitePoint.hashCode()
        result = 31 * result + transferFunctions.hashCode()
        result = 31 * result + r.hashCode()
        result = 31 * result + g.hashCode()
        result = 31 * result + b.hashCode()
        return result
    }

    override fun toString(): String = name
}
