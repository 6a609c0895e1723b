/*
 * Keeps an insertion-ordered set in which add and remove build another instance instead of
 * changing the receiver. Each key maps to a LinkPair holding its neighbour keys, and firstKey and
 * lastKey mark the ends of that chain. The shared empty instance uses ChainEnd for both ends.
 * Iteration walks the links starting at firstKey.
 */
package unnamed

internal class PersistentLinkedSet(
    @JvmField val firstKey: Any?,
    @JvmField val lastKey: Any?,
    @JvmField val map: LinkedEntryMap,
) : rjc, AbstractSet<Any?>() {
    override val size: Int get() = map.size

    override fun contains(element: Any?): Boolean {
        return map.containsKey(element)
    }

    override fun add(element: Any?): rjc {
        // Adding a duplicate returns the same instance and keeps its original position.
        if (map.containsKey(element)) return this
        // The first element is both the first and last key, and its LinkPair has no neighbours.
        if (isEmpty()) return PersistentLinkedSet(
            element,
            element,
            map.withEntry(element, LinkPair())
        )
        val lastKey = lastKey
        // A non-empty set always has lastKey in the map, which the non-null assertion relies on.
        val lastMapValue = map[lastKey]!!
        // For example, adding c to [a, b] sets b's next to c, gives c previous b, and moves
        // lastKey to c.
        return PersistentLinkedSet(
            firstKey = firstKey,
            lastKey = element,
            map = map
                .withEntry(lastKey, lastMapValue.withNext(element))
                .withEntry(element, LinkPair(lastKey))
        )
    }

    override fun remove(element: Any?): rjc {
        // An absent element returns this unchanged.
        val slot = map[element] ?: return this
        var newMap = map.withoutKey(element)
        if (slot.hasPrevious()) {
            newMap = newMap.withEntry(
                slot.previous(),
                newMap.get(slot.previous())!!.withNext(slot.next())
            )
        }
        if (slot.hasNext()) {
            newMap = newMap.withEntry(
                slot.next(),
                newMap.get(slot.next())!!.withPrevious(slot.previous())
            )
        }
        // For example, removing a from [a, b, c] leaves b's previous empty and makes b the first
        // key; removing c makes b the last key.
        return PersistentLinkedSet(
            firstKey = if (!slot.hasPrevious()) slot.next() else firstKey,
            lastKey = if (!slot.hasNext()) slot.previous() else lastKey,
            map = newMap
        )
    }

    override fun iterator(): Iterator<Any?> {
        return LinkedSetIterator(firstKey, map)
    }

    companion object {
        private val EMPTY = PersistentLinkedSet(
            firstKey = ChainEnd,
            lastKey = ChainEnd,
            map = LinkedEntryMap.empty()
        )

        /**
         * All callers share the single EMPTY instance.
         */
        fun <E> getEmpty(): rjc = EMPTY
    }
}
