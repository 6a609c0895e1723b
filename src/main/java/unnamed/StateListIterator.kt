/*
 * A fail-fast MutableListIterator over ResetStepList: next, previous, remove, set and add compare
 * list.modCount with the count recorded at creation or after this iterator's own last change, so
 * only edits made elsewhere throw ConcurrentModificationException. Each of its own mutations
 * records the new count afterwards.
 */
package unnamed

import java.util.ConcurrentModificationException

class StateListIterator(
    private val list: ResetStepList, index: Int
) : MutableListIterator<Any?> {
    private var cursor: Int // index of the element before the cursor
    private var lastReturned = -1 // index of the last element returned; -1 if no such
    private var expectedModCount: Int

    init {
        // cursor starts one below index, so the first next() returns list[index]; an index of 0
        // gives cursor -1 and hasPrevious false.
        cursor = index - 1
        expectedModCount = list.modCount
    }

    private fun checkForComodification() {
        if (list.modCount != expectedModCount) {
            throw ConcurrentModificationException()
        }
    }

    override fun hasNext(): Boolean {
        return cursor < list.size - 1
    }

    override fun next(): Any? {
        checkForComodification()
        lastReturned = cursor + 1
        StateListChecks.checkElementIndex(lastReturned, list.size)
        return list.get(lastReturned).also { cursor = lastReturned }
    }

    override fun hasPrevious(): Boolean {
        return cursor >= 0
    }

    override fun previous(): Any? {
        checkForComodification()
        StateListChecks.checkElementIndex(cursor, list.size)
        lastReturned = cursor
        val element = list[lastReturned]
        cursor--

        return element
    }

    override fun nextIndex(): Int {
        return cursor + 1
    }

    override fun previousIndex(): Int {
        return cursor
    }

    override fun remove() {
        checkForComodification()
        val last = lastReturned

        // remove and set need an earlier next or previous; after remove or add, lastReturned is
        // -1, so a repeated call throws.
        if (last < 0) {
            StateListChecks.throwIllegalStateException()
        }

        list.removeAt(last)
        // After next() returned index 3, removing it leaves cursor 2, so the following next()
        // returns the element that shifted into index 3.
        cursor = last - 1
        lastReturned = -1
        expectedModCount = list.modCount
    }

    override fun set(element: Any?) {
        checkForComodification()
        val last = lastReturned

        if (last < 0) {
            StateListChecks.throwIllegalStateException()
        }

        list[lastReturned] = element
        expectedModCount = list.modCount
    }

    override fun add(element: Any?) {
        checkForComodification()
        list.add(cursor + 1, element)
        lastReturned = -1
        cursor++
        expectedModCount = list.modCount
    }
}
