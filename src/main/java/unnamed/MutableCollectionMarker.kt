package unnamed

/**
 * Read-only collection type.
 */
interface MutableCollectionMarker : Collection<Any?>
