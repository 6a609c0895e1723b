package unnamed

/**
 * An iterator that yields items from the underlying collection and recursively from any nested sequence of results given by the children function.
 */
internal class FlatteningIterator(
    var iterator: Iterator<Any>,
    val children: (Any?) -> Iterator<Any>?
): Iterator<Any> {
    private val stack = mutableListOf<Iterator<Any>>()

    /**
     * descend pops every exhausted parent after each next, so false here means the whole tree is
     * done.
     */
    override fun hasNext(): Boolean {
        return iterator.hasNext()
    }

    override fun next(): Any {
        val next = iterator.next()
        descend(next)
        return next
    }

    /**
     * Pre-order: an item is returned before its children. An empty child iterator is never pushed.
     */
    private fun descend(next: Any?) {
        val nextChildren = children(next)
        if (nextChildren != null && nextChildren.hasNext()) {
            stack.add(iterator)
            iterator = nextChildren
        } else {
            while(!iterator.hasNext()
                && !stack.isEmpty()) {
                iterator = stack.last()
                stack.removeLast()
            }
        }
    }
}
