/*
 * Iterates the groups in the range that starts just after the group at startIndex and spans that
 * group's size, after checking that the table still matches the captured modCount.
 */
package unnamed

import java.util.ConcurrentModificationException

internal class SlotGroupIterable(
    private val slotTable: androidx.compose.runtime.e,
    private val startIndex: Int,
    private val modCount: Int,
) : SlotGroup, Iterable<SlotGroup> {
    override fun iterator(): Iterator<SlotGroup> {
        checkModCount()
        slotTable.H(startIndex)
        val startGroup = startIndex + 1
        return SlotGroupIterator(
            table = slotTable,
            index = startGroup,
            end = startIndex + SlotGroups.groupSize(slotTable.u(), startIndex),
        )
    }

    /**
     * Throws ConcurrentModificationException when the table's A() value differs from the modCount
     * captured at construction.
     */
    private fun checkModCount() {
        if (slotTable.A() != modCount) {
            throw ConcurrentModificationException()
        }
    }
}
