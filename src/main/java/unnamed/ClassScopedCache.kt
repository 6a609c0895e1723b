package unnamed

/**
 * Holds a [ClassCacheEntry] for each class type.
 */
class ClassScopedCache : ClassValue<ClassCacheEntry>() {
    /**
     * ClassValue computes this once per class and caches it, so each class gets its own entry.
     */
    override fun computeValue(type: Class<*>): ClassCacheEntry {
        return ClassCacheEntry()
    }
}
