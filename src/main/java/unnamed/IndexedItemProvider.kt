/*
 * Turns provider into an index function returning provider(items[index]).
 */
package unnamed

class IndexedItemProvider(
    private val provider: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = provider(items[index])
}
