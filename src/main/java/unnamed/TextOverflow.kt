/*
 * Wraps an Int as a type-safe overflow mode, with three named instances on the companion object.
 */
package unnamed

@JvmInline
public value class TextOverflow private constructor(private val value: Int) {

    /**
     * Matches by wrapped value, and any other value prints "Invalid".
     */
    public override fun toString(): String {
        return when (this) {
            Clip -> "Clip"
            Ellipsis -> "Ellipsis"
            Visible -> "Visible"
            else -> "Invalid"
        }
    }

    companion object {
        val Clip = TextOverflow(1)

        val Ellipsis = TextOverflow(2)

        val Visible = TextOverflow(3)
    }

}
