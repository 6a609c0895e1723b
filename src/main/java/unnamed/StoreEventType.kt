package unnamed

/**
 * What happened to a child of a watched database node.
 */
enum class StoreEventType {
    ADDED,
    CHANGED,
    REMOVED,
    MOVED,
}
