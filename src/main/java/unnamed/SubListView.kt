/*
 * Mutable view over the range [offset, end) of a ResetStepList, with each index shifted by offset
 * before it reaches the backing list. Every structural change is passed to backingList; afterwards
 * the view updates its own count and re-reads backingList.modCount. Most reads and writes first
 * compare that snapshot with the live modCount and throw ConcurrentModificationException on a
 * mismatch. This means a change made through the backing list, or through another view, makes this
 * view unusable. Iterators are read-only. subList returns a new view on the same backing list,
 * with its offset shifted.
 */
package unnamed

import java.util.ConcurrentModificationException

internal class SubListView(
  private val backingList: ResetStepList,
  private val offset: Int,
  end: Int,
) : MutableList<Obj?> {
  /**
   * Snapshot of backingList.modCount; each successful change made through this view refreshes it
   * so the view's own edits never trip the check.
   */
  private var modCount: Int = backingList.modCount

  /**
   * Length of the view, kept by hand because backingList does not know this range.
   */
  private var count: Int = end - offset

  override val size: Int
    get() = count

  override fun add(element: Obj?): Boolean {
    checkForComodification()
    // Appending to the view inserts at backing index offset + size, right after the view's last
    // element, not at the end of backingList.
    backingList.add(offset + size, element)
    count = size + 1
    modCount = backingList.modCount
    return true
  }

  override fun add(index: Int, element: Obj?) {
    checkForComodification()
    backingList.add(offset + index, element)
    count = size + 1
    modCount = backingList.modCount
  }

  override fun addAll(elements: Collection<Obj?>): Boolean = addAll(size, elements)

  override fun addAll(index: Int, elements: Collection<Obj?>): Boolean {
    checkForComodification()
    // The count and snapshot change only when backingList reports that something was added;
    // otherwise the view is left as it was.
    val result = backingList.addAll(index + offset, elements)
    if (result) {
      count = size + elements.size
      modCount = backingList.modCount
    }
    return result
  }

  override fun retainAll(elements: Collection<Obj?>): Boolean {
    checkForComodification()
    val offset = offset
    // retainAllRange returns how many elements it removed from [offset, offset + size); with size
    // 5 and 2 removed, the count becomes 3.
    val retainsRemoved = backingList.retainAllRange(elements, offset, offset + size)
    if (retainsRemoved > 0) {
      modCount = backingList.modCount
      count = size - retainsRemoved
    }
    return retainsRemoved > 0
  }

  override fun set(index: Int, element: Obj?): Obj? {
    // Bounds are checked before the modification check, so a bad index throws an index error even
    // on a stale view; set never changes count.
    checkIndex(index, size)
    checkForComodification()
    val previous = backingList.set(index + offset, element)
    modCount = backingList.modCount
    return previous
  }

  override fun remove(element: Obj?): Boolean {
    // Only the first matching element in the view's range is removed.
    val index = indexOf(element)
    return if (index >= 0) {
      removeAt(index)
      true
    } else {
      false
    }
  }

  override fun removeAt(index: Int): Obj? {
    checkForComodification()
    val removed = backingList.removeAt(offset + index)
    count = size - 1
    modCount = backingList.modCount
    return removed
  }

  override fun removeAll(elements: Collection<Obj?>): Boolean {
    var removed = false
    for (e in elements) {
      if (remove(e) || removed) removed = true
    }
    return removed
  }

  /**
   * An empty view returns without the modification check, so clearing an empty stale view does not
   * throw.
   */
  override fun clear() {
    if (size > 0) {
      checkForComodification()
      backingList.removeRange(offset, size + offset)
      count = 0
      modCount = backingList.modCount
    }
  }

  override fun contains(element: Obj?): Boolean = indexOf(element) >= 0

  override fun containsAll(elements: Collection<Obj?>) = elements.all { contains(it) }

  private fun checkForComodification() {
    if (backingList.modCount != modCount) {
      throw ConcurrentModificationException()
    }
  }

  override fun get(index: Int): Obj? {
    checkForComodification()
    checkIndex(index, size)
    return backingList[offset + index]
  }

  override fun indexOf(element: Obj?): Int {
    checkForComodification()
    // Scans only the view's backing range and converts each hit back to a view index by
    // subtracting offset.
    for (x in offset until (offset + size)) {
      if (element == backingList[x]) {
        return x - offset
      }
    }
    return -1
  }

  override fun isEmpty(): Boolean = size == 0

  override fun iterator() = listIterator()

  override fun lastIndexOf(element: Obj?): Int {
    checkForComodification()
    for (x in (offset + size - 1) downTo offset) {
      if (element == backingList[x]) {
        return x - offset
      }
    }
    return -1
  }

  override fun listIterator() = listIterator(0)

  override fun listIterator(index: Int): MutableListIterator<Obj?> {
    checkForComodification()
    // position holds the index of the element last returned, so listIterator(2) starts at 1,
    // giving nextIndex 2 and previousIndex 1.
    var position = index - 1
    return object : MutableListIterator<Obj?> {
      override fun hasNext(): Boolean {
        return position < size - 1
      }

      override fun hasPrevious(): Boolean {
        return position >= 0
      }

      override fun next(): Obj? {
        val newPosition = position + 1
        checkIndex(newPosition, size)
        position = newPosition
        // Reads through the view's get, which applies the modification check on every step.
        return this@SubListView[newPosition]
      }

      override fun nextIndex(): Int = position + 1

      override fun previous(): Obj? {
        val oldPosition = position
        checkIndex(oldPosition, size)
        position = oldPosition - 1
        return this@SubListView[oldPosition]
      }

      override fun previousIndex(): Int = position

      override fun add(element: Obj?): Unit = throwUnsupported()

      override fun remove(): Unit = throwUnsupported()

      override fun set(element: Obj?): Unit = throwUnsupported()
    }
  }

  /**
   * The bounds are relative to this view; with offset 3, subList(1, 4) covers backing indices [4,
   * 7). The new view keeps its own snapshot, so once a change through either view alters
   * backingList.modCount, the other view throws on its next checked call.
   */
  override fun subList(fromIndex: Int, toIndex: Int): MutableList<Obj?> {
    if (!(fromIndex >= 0 && fromIndex <= toIndex && toIndex <= size)) {
      failRequire("fromIndex or toIndex are out of bounds")
    }
    checkForComodification()
    return SubListView(backingList, fromIndex + offset, toIndex + offset)
  }
}
