package unnamed

object IndexSearch {
    /**
     * Returns [index] if it still holds [element], otherwise the element's current index,
     * falling back to [index] when the element cannot be found.
     */
    @JvmStatic
    fun indexOfKey(
        provider: KeyedItemProvider,
        element: Any?,
        index: Int
    ): Int {
        if (element != null && provider.itemCount() != 0) {
            // Checking the given index first avoids a search when the item has not moved; the
            // bound check covers a shrunk list.
            if (index < provider.itemCount() && element == provider.keyAt(index)) {
                return index
            }
            val found = provider.indexOf(element)
            if (found != -1) {
                return found
            }
        }
        // A null element, an empty provider or a failed search all return index unchanged, even if
        // it is out of range.
        return index
    }
}
