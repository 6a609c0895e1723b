/*
 * Builds a radial gradient shader for a given draw size, resolving an unspecified center and
 * infinite coordinates or radius against that size only when the shader is created. Because of
 * this, one brush can fill areas of any size. equals and hashCode both use all five constructor
 * values, so brushes built from the same arguments compare equal.
 */
package unnamed

import android.graphics.Shader

internal class RadialGradientShader(
    val colors: List<Color>,
    val stops: List<Float>?,
    val center: Offset,
    val radius: Float,
    val tileMode: TileMode
) : ShaderBrush() {
    /**
     * An unspecified center becomes the size's center, an infinite coordinate snaps to that far
     * edge, and an infinite radius becomes half the smaller side; for a 200x100 size with both
     * left open, the shader gets center (100, 50) and radius 50.
     */
    override fun createShader(size: Size): Shader {
        val centerX: Float
        val centerY: Float
        if (center.isUnspecified) {
            val drawCenter = size.center
            centerX = drawCenter.x
            centerY = drawCenter.y
        } else {
            centerX = if (center.x == Float.POSITIVE_INFINITY) size.width else center.x
            centerY = if (center.y == Float.POSITIVE_INFINITY) size.height else center.y
        }
        return createRadialGradientShader(
            center = Offset(centerX, centerY),
            radius = if (radius == Float.POSITIVE_INFINITY) size.minDimension / 2 else radius,
            colors = colors,
            colorStops = stops,
            tileMode = tileMode
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RadialGradientShader) return false

        if (colors != other.colors) return false
        if (stops != other.stops) return false
        if (center != other.center) return false
        if (radius != other.radius) return false
        if (tileMode != other.tileMode) return false

        return true
    }

    override fun hashCode(): Int {
        var result = colors.hashCode()
        result = 31 * result + (stops?.hashCode() ?: 0)
        result = 31 * result + center.hashCode()
        result = 31 * result + radius.hashCode()
        result = 31 * result + tileMode.hashCode()
        return result
    }

    /**
     * Leaves out an unspecified center and an infinite or NaN radius, so only values set
     * explicitly appear in the text.
     */
    override fun toString(): String {
        val centerStr = if (center.isSpecified) "center=${center}, " else ""
        val radiusStr = if (radius.isInfinite() || radius.isNaN()) "" else "radius=$radius, "
        return "RadialGradient(colors=$colors, stops=$stops, $centerStr${radiusStr}tileMode=${tileMode})"
    }
}
