/*
 * Presents a BitTable as a read-only Set, passing size, emptiness and membership checks straight
 * to the table. Iteration instead walks the table's packed control words and yields the matching
 * entries from its objects array.
 */
package unnamed

class ReadOnlySetView(val table: BitTable) : Set<Any?> {

    override val size: Int get() = table.count()

    override fun isEmpty(): Boolean = table.isEmpty()

    override fun contains(element: Any?): Boolean = table.contains(element)

    override fun containsAll(elements: Collection<Any?>): Boolean =
        elements.all { table.contains(it) }

    override fun iterator(): Iterator<Any?> = iterator {
        val objs = table.objects
        val words = table.words
        val hashLen = words.size - 2
        if (hashLen < 0) return@iterator
        var offset = 0
        while (true) {
            var word = words[offset]
            if (word and (word.inv() shl 7) and -9187201950435737472L != -9187201950435737472L) {
                // Each word packs eight slots. This gives 8 for every word before the last and 7
                // when offset equals hashLen; for example, offset 0 with hashLen 0 gives 8 - 1 =
                // 7.
                val count = 8 - ((offset - hashLen).inv() ushr 31)
                for (leaf in 0 until count) {
                    // A control byte below 0x80 marks an occupied slot
                    if ((word and 0xffL) < 0x80) yield(objs[(offset shl 3) + leaf])
                    word = word shr 8
                }
                if (count != 8) return@iterator
            }
            if (offset == hashLen) return@iterator
            ++offset
        }
    }
}
