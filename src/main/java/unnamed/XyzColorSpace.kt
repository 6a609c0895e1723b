/*
 * An XYZ color space identified only by its white point. createColor wraps three components and
 * alpha into an XyzColor bound to this space. Equality, hashing and toString all depend solely on
 * whitePoint.
 */
package unnamed

class XyzColorSpace(override val whitePoint: WhitePoint) : ColorSpace {
    override val components = listOf("XYZ")

    override fun createColor(
        component1: Float,
        component2: Float,
        component3: Float,
        alpha: Float
    ): XyzColor {
        return XyzColor(component1, component2, component3, alpha, this)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is XyzColorSpace) return false

        if (whitePoint != other.whitePoint) return false

        return true
    }

    override fun hashCode(): Int {
        return whitePoint.hashCode()
    }

    override fun toString(): String {
        return "XYZColorSpace($whitePoint)"
    }
}
