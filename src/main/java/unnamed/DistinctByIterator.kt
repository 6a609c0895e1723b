/*
 * Lazily yields each source element whose key was not seen before, so the first element per key
 * wins.
 */
package unnamed

import kotlin.collections.AbstractIterator

internal class DistinctByIterator<T, K>(
    private val source: Iterator<T>,
    private val keySelector: (T) -> K
) : AbstractIterator<T>() {
    private val seen = HashSet<K>()

    override fun computeNext() {
        while (source.hasNext()) {
            val next = source.next()
            val key = keySelector(next)
            // A repeated key makes add return false, skipping the element.
            if (seen.add(key)) {
                setNext(next)
                return
            }
        }
        done()
    }
}
