/*
 * Applies the mapping function to the list element at the given index and returns its result.
 */
package unnamed

class MappedItemLambda(
    private val f: (Any?) -> Any?,
    private val list: List<Any?>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        return f(list[index])
    }
}
