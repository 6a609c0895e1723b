/*
 * Keeps Ints in a list-backed binary heap in which every parent is at least as large as its
 * children, so peek and poll yield the largest value. add appends the value and sifts it up. poll
 * takes the root and keeps removing it while the same value surfaces again, so stored duplicates
 * come out once.
 */
package unnamed

class IntMinHeap(
    private val values: MutableList<Int> = mutableListOf()
) {
    fun add(value: Int) {
        // Only a value equal to the root or to the last element is skipped; for example, [5,3]
        // ignores 5 and 3. Other duplicates are stored.
        if (values.isNotEmpty()) {
            if (values[0] == value) {
                return
            }
            if (values[values.size - 1] == value) {
                return
            }
        }
        val e = value
        var i = values.size
        values.add(i, e)
        // Sift the new value up while it is larger than its parent
        while (i > 0) {
            // The parent index is (i - 1) / 2; for example, i = 4 gives 1.
            val newIndex = (i - 1) ushr 1
            if (e > values[newIndex]) {
                values[i] = values[newIndex]
                i = newIndex
                continue
            }
            break
        }
        values[i] = e
    }

    val isNotEmpty: Boolean
        get() = values.isNotEmpty()

    /**
     * first() throws NoSuchElementException on an empty heap.
     */
    fun peek(): Int {
        return values.first()
    }

    fun poll(): Int {
        if(values.size <= 0) {
            androidx.compose.runtime.b.s("Set is empty")
        }

        val value = values[0]
        // Remove every copy of the top value, sifting the last element down each time
        while (values.isNotEmpty() && values[0] == value) {
            val x = values.last()
            values[0] = x
            values.removeAt(values.size - 1)
            val n = values.size
            var i = 0
            val half = values.size ushr 1
            while (i < half) {
                var child = (i + 1) * 2 - 1
                var c = values[child]
                val right = child + 1
                if (right < n && values[right] > c) {
                    child = right
                    c = values[child]
                }
                if (c > x) {
                    values[i] = c
                    values[child] = x
                    i = child
                } else {
                    break
                }
            }
        }
        return value
    }
}
