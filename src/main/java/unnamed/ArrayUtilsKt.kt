/*
 * Builds an empty array whose runtime element type matches a reference array, and rejects an end
 * index larger than a size.
 */
package unnamed

@Suppress("UNCHECKED_CAST")
internal fun <T> newArrayOfType(reference: Array<T>, size: Int): Array<T> {
    return java.lang.reflect.Array.newInstance(reference::class.java.componentType, size) as Array<T>
}

internal fun checkToIndex(toIndex: Int, size: Int) {
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}
