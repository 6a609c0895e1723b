package unnamed

import androidx.compose.ui.unit.Density

/**
 * Used to store a packed combination of a font scale factor (returned from fontScale)
 * and a density factor (returned from density).
 */
@JvmInline
internal value class InlineDensity private constructor(val packedValue: Long) {

    /**
     * Density goes in the high 32 bits and fontScale in the low 32. The mask stops a negative Int
     * from sign-extending into the density half. Example: density 2.0f and fontScale 1.0f pack to
     * 0x400000003F800000.
     */
    constructor(density: Float, fontScale: Float) : this(
        (density.toRawBits().toLong() shl 32) or (fontScale.toRawBits().toLong() and 0xFFFFFFFF)
    )

    constructor(density: Density) : this(density.density, density.fontScale)

    val density: Float
        get() = Float.fromBits((packedValue shr 32).toInt())

    val fontScale: Float
        get() = Float.fromBits((packedValue and 0xFFFFFFFF).toInt())

    override fun toString() =
        "InlineDensity(density=$density, " +
            "fontScale=$fontScale)"

    companion object {
        /**
         * Both halves are NaN.
         */
        val Unspecified = InlineDensity(Float.NaN, Float.NaN)
    }
}
