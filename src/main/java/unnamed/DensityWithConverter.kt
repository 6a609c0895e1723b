/*
 * Density implementation whose dp, px and size conversions delegate to DensityDefaults, while toSp
 * and toPx(sp) go through the supplied converter. equals, hashCode and toString cover density,
 * fontScale and converter, so two instances match only when all three match.
 */
package unnamed

class DensityWithConverter(
    override val density: Float,
    override val fontScale: Float,
    val converter: Converter,
) : Density {

    override fun toDp(px: Int): Float {
        return DensityDefaults.toDp(this, px)
    }

    override fun toSp(dp: Float): Long {
        // The converter turns dp into an sp amount, which packSp then packs as an sp TextUnit.
        return TextUnitKt.packSp(converter.dpToSp(dp))
    }

    override fun toDpSize(packedValue: Long): Long {
        return DensityDefaults.toDpSize(this, packedValue)
    }

    override fun toPx(dp: Float): Float {
        return DensityDefaults.toPx(this, dp)
    }

    override fun toPx(sp: Long): Float {
        // Any packed unit other than Sp, such as Em, throws IllegalStateException before the
        // converter is called.
        if (!(TextUnit.type(sp) == TextUnitType.Sp)) {
            throw IllegalStateException("Only Sp can convert to Px")
        }
        return DpConverter.fromValue(converter.spToPx(TextUnit.value(sp)))
    }

    override fun toDp(px: Float): Float {
        return DensityDefaults.toDp(this, px)
    }

    override fun toPackedDp(dp: Float): Long {
        return DensityDefaults.toPackedDp(this, dp)
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is DensityWithConverter) {
            return false
        }
        // compareTo rather than == makes NaN equal to NaN and tells 0.0f apart from -0.0f.
        if (!(density.compareTo(other.density) == 0)) {
            return false
        }
        if (!(fontScale.compareTo(other.fontScale) == 0)) {
            return false
        }
        if (!(converter == other.converter)) {
            return false
        }
        return true
    }

    override fun roundToPx(sp: Long): Int {
        return DensityDefaults.roundToPx(this, sp)
    }

    public override fun hashCode(): Int {
        // floatToIntBits keeps the hash consistent with the compareTo checks in equals.
        var result = java.lang.Float.floatToIntBits(density)
        result = 31 * result + java.lang.Float.floatToIntBits(fontScale)
        return 31 * result + converter.hashCode()
    }

    override fun roundToPx(dp: Float): Int {
        return DensityDefaults.roundToPx(this, dp)
    }

    override fun toPxSize(packedValue: Long): Long {
        return DensityDefaults.toPxSize(this, packedValue)
    }

    public override fun toString(): String {
        return "DensityWithConverter(density=$density, fontScale=$fontScale, converter=$converter)"
    }

    override fun toDp(sp: Long): Float {
        return DensityDefaults.toDpFromSp(this, sp)
    }
}
