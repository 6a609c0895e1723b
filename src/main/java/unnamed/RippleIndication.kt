/*
 * Describes a ripple indication. b combines the stored bounded flag, radius and color source into
 * an ap4 for the given interaction source, and equals and hashCode use those same four fields.
 */
package unnamed

class RippleIndication internal constructor(
    private val bounded: Boolean,
    private val radius: Float,
    private val colorProducer: fg2?,
    private val color: Long,
) : kw8 {

    constructor(bounded: Boolean, radius: Float, color: Long) : this(
        bounded = bounded,
        radius = radius,
        colorProducer = null,
        color = color
    )

    override fun b(interactionSource: k29): co4 {
        // fall back to the fixed color when no producer is given
        val producer = colorProducer ?: object : fg2 {
            override fun a(): Long = color
        }
        return ap4(interactionSource, bounded, radius, producer)
    }



    /**
     * colorProducer is compared as stored, so the fallback producer that b creates on each call
     * plays no part in equality or hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is RippleIndication) return false

        if (bounded != other.bounded) return false
        if (!t86.o(radius, other.radius)) return false
        if (colorProducer != other.colorProducer) return false
        if (!uf2.q(color, other.color)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = bounded.hashCode()
        result = 31 * result + t86.p(radius)
        result = 31 * result + (colorProducer?.hashCode() ?: 0)
        result = 31 * result + uf2.w(color)
        return result
    }

}
