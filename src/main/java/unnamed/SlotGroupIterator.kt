/*
 * Walks group starts in a SlotTable from index up to end, jumping by each group's size. It records
 * table.A() at creation and throws ConcurrentModificationException if that value later differs or
 * if table.B() is true at construction.
 */
package unnamed

import androidx.compose.runtime.SlotTable
import java.util.ConcurrentModificationException

internal class SlotGroupIterator(
    private val table: SlotTable,
    private var index: Int,
    private val end: Int
): Iterator<SlotGroupInfo> {
    private val version = table.A()

    init {
        if (table.B()) throw ConcurrentModificationException()
    }

    override fun hasNext(): Boolean = index < end

    override fun next(): SlotGroupInfo =
        checkForModification().run {
            // The local keeps the current start for the returned entry before the field moves past
            // the whole group.
            val index = index
            this@SlotGroupIterator.index = index + table.u().groupSize(index)
            SlotGroupIterable(table, index, version)
        }

    private fun checkForModification() {
        if (table.A() != version) throw ConcurrentModificationException()
    }
}
