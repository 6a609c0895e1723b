/*
 * Mapping function that ignores its argument and always returns null.
 */
package unnamed

object NullResultLambda : (Any?) -> Any? {
    override operator fun invoke(item: Any?): Any? {
        return null
    }
}
