/*
 * Pairs a color and blend mode with the platform ColorFilter held by the xf2 superclass, and the
 * secondary constructor builds that filter from the same two values through dj.a. Equality,
 * hashing and the text form use only color and blendMode, never the wrapped filter.
 */
package unnamed

import android.graphics.ColorFilter

class BlendModeColorFilter(val color: Long, val blendMode: Int, filter: ColorFilter) : xf2(filter) {

    constructor(color: Long, blendMode: Int) : this(color, blendMode, dj.a(color, blendMode))

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BlendModeColorFilter) return false

        if (!uf2.q(color, other.color)) return false
        if (!y71.E(blendMode, other.blendMode)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = uf2.w(color)
        result = 31 * result + y71.F(blendMode)
        return result
    }

    override fun toString(): String {
        return "BlendModeColorFilter(color=${uf2.x(color)}, blendMode=${y71.G(blendMode)})"
    }
}
