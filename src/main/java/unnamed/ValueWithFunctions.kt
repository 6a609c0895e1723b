/*
 * Holds a value with one required and one optional three-argument function.
 */
package unnamed

internal class ValueWithFunctions(
    private val value: Any,
    override val first: Function3<*, *, *, *>,
    override val second: Function3<*, *, *, *>? = null
) : x2f {
    override val third = i4f.c()
    override fun getValue(): Any {
        return value
    }
}
