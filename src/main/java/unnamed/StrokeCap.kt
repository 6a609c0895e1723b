/*
 * Exposes three stroke cap constants on an Int-backed inline class, and the private constructor
 * keeps outside code from creating any other value.
 */
package unnamed

import androidx.compose.runtime.Immutable

/**
 * Shape drawn at the ends of a stroke.
 */
@Immutable
@JvmInline
value class StrokeCap private constructor(@Suppress("unused") private val value: Int) {

    companion object {
        val Butt = StrokeCap(0)

        val Round = StrokeCap(1)

        val Square = StrokeCap(2)
    }

    override fun toString(): String {
        return when (this) {
            Butt -> "Butt"
            Round -> "Round"
            Square -> "Square"
            else -> "Unknown"
        }
    }
}
