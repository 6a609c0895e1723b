/*
 * Maps an index to transform applied to the item at that position; an out-of-range index throws.
 */
package unnamed

class IndexedMapFn<T, R>(
    private val transform: (T) -> R,
    private val items: List<T>,
) : (Int) -> R {
    override fun invoke(index: Int) = transform(items[index])
}
