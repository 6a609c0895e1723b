/*
 * Stateless function that ignores its argument and always returns null.
 */
package unnamed

object NullResultFn : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
