/*
 * Stores an x and y velocity as two floats packed into one Long; every operation unpacks, works
 * per component and packs the result into a new value.
 */
package unnamed

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.Stable
import androidx.compose.ui.util.packFloats
import androidx.compose.ui.util.unpackFloat1
import androidx.compose.ui.util.unpackFloat2

@Immutable
@JvmInline
value class VelocityVector(
    internal val packedValue: Long,
) {

    val dx: Float
        get() = unpackFloat1(packedValue)
    val dy: Float
        get() = unpackFloat2(packedValue)

    operator fun plus(other: VelocityVector) =
        VelocityVector(packFloats(dx + other.dx, dy + other.dy))

    operator fun minus(other: VelocityVector) =
        VelocityVector(packFloats(dx - other.dx, dy - other.dy))

    /**
     * Scales both components, so (2, -4) times 0.5 gives (1, -2).
     */
    operator fun times(operand: Float) =
        VelocityVector(packFloats(dx * operand, dy * operand))

    fun copy(
        dx : Float = this.dx,
        dy : Float = this.dy
    )=
        VelocityVector(packFloats(dx, dy))

    /**
     * Units are printed as pixels per second.
     */
    override fun toString() = "($dx, $dy) px/sec"

    companion object {
        /**
         * A packed Long of 0 unpacks to 0f in both halves, because positive float zero has every
         * bit clear.
         */
        @Stable
        val Zero = VelocityVector(0L)
    }
}
