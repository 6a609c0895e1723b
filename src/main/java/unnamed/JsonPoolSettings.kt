package unnamed

/**
 * Contains JSON pool settings.
 */
internal object JsonPoolSettings {
    /**
     * Maximum number of chars kept in the pool, taken from the
     * `kotlinx.serialization.json.pool.size` system property when it holds an integer.
     */
    @JvmStatic
    public val MAX_CHARS_IN_POOL: Int = runCatching {
        // A missing property makes the call on null throw, and runCatching absorbs this. Absent,
        // unreadable or non-integer values all fall back to 2097152.
        System.getProperty("kotlinx.serialization.json.pool.size").toIntOrNull()
    }.getOrNull() ?: 2097152
}
