package unnamed

object MapUtils2 {

    /**
     * Converts a Map to a Sequence of Map.Entry pairs for lazy processing.
     *
     * @receiver The map to convert to a sequence
     * @return A sequence of Map.Entry<K, V> pairs
     */
    @JvmStatic
    fun Map<*, *>.entriesAsSequence(): Sequence<Map.Entry<*, *>> {
        // Wraps the entry set without copying it, so changes to the map show through.
        return entries.asSequence()
    }
}
