/*
 * Wraps an Int input-source code without boxing; toString names codes 1 and 2 and returns "Error"
 * for any other value.
 */
package unnamed

@JvmInline
value class InputSourceType constructor(val value: Int) {

    companion object {
        val Touch = InputSourceType(1)

        val Keyboard = InputSourceType(2)
    }

    override fun toString(): String {
        return when (this) {
            Touch -> "Touch"
            Keyboard -> "Keyboard"
            else -> "Error"
        }
    }
}
