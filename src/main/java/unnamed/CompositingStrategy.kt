/*
 * Gives three named Int-backed values, 0, 1 and 2, as an inline value class.
 */
package unnamed

@JvmInline
value class CompositingStrategy(val value: Int) {
    companion object {
        val Auto = CompositingStrategy(0)

        val Offscreen = CompositingStrategy(1)

        val ModulateAlpha = CompositingStrategy(2)
    }
}
