package unnamed

/**
 * Registry for WorkRecord instances with thread-safe operations
 */
internal class WorkRegistry {
    // Single lock for all operations
    private val lock = Any()

    // Map of WorkId to WorkRecord
    private val entries = mutableMapOf<WorkId, WorkRecord>()

    /**
     * Check if a work ID exists in the registry
     */
    fun contains(id: WorkId): Boolean {
        synchronized(lock) {
            return entries.containsKey(id)
        }
    }

    /**
     * Remove a work record by ID
     * Returns the removed record or null if not found
     */
    fun remove(id: WorkId): WorkRecord? {
        synchronized(lock) {
            return entries.remove(id)
        }
    }

    /**
     * Remove work records by spec ID
     * Returns list of removed records
     */
    fun removeByWorkSpecId(workSpecId: String): List<WorkRecord> {
        // The matching keys are collected before anything is removed, so the map is not changed
        // while it is being iterated. The result is empty when no id matches.
        synchronized(lock) {
            // Find all keys with matching workSpecId
            val keysToRemove = entries.filter { (id, _) ->
                id.workSpecId == workSpecId
            }.keys

            // Remove and collect records
            val removedRecords = keysToRemove.mapNotNull { entries.remove(it) }

            return removedRecords
        }
    }

    /**
     * Get or create a work record
     */
    fun getOrCreate(id: WorkId): WorkRecord {
        synchronized(lock) {
            // The lookup and the insert share one lock, so concurrent callers with the same id
            // always get the same WorkRecord instance.
            return entries[id] ?: WorkRecord(id).also {
                entries[id] = it
            }
        }
    }

    /**
     * Get or create a work record from a work spec
     */
    fun getOrCreateForSpec(spec: WorkSpec): WorkRecord {
        return getOrCreate(spec.toWorkId())
    }
}
