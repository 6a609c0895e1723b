/*
 * Binary search over [fromIndex, toIndex) returning the match index or -(insertionPoint + 1);
 * findInsertionIndex maps this to the slot after the given key.
 */
package unnamed

internal fun IntArray.binarySearch(key: Int, fromIndex: Int, toIndex: Int): Int {
    var low = fromIndex
    var high = toIndex - 1

    while (low <= high) {
        val mid = (low + high).ushr(1) // safe from overflows
        val midVal = get(mid)

        if (midVal < key)
            low = mid + 1
        else if (midVal > key)
            high = mid - 1
        else
            return mid // key found
    }
    return -(low + 1)  // key not found
}

internal fun SortedIntMap.findInsertionIndex(key: Int): Int {
    // Example: keys [2, 5, 7], key 5 searches 6, gets -3, and inv() yields 2.
    return keys.binarySearch(key + 1, 0, values.size).let { if (it < 0) it.inv() else it }
}
