/*
 * Hands out given parameters one by one, in list order.
 */
package unnamed

class ParamIterator(
    params: List<Any?> = emptyList(),
) {
    private val iterator: Iterator<Any?> = params.iterator()

    fun next(): Any? = iterator.next()
}
