/*
 * Describes either one keyed change with a value, type and class name, or an initialization event
 * carrying only a key and a child count.
 */
package unnamed

class StoreEvent<T> {
    val key: String
    val value: T?
        get() {
            // The value is guarded here, so it can only be read from non-initialization events.
            if (isInitialization) throw IllegalStateException("Can't get value from INITIALIZATION event")
            return field
        }
    val type: StoreEventType
    val className: String?
    var isInitialization = false
        private set
    var childrenCount: Long = 0
        get() {
            // This throws for every event whose initialization flag is false, so only the key and
            // child count constructor makes this readable.
            if (!isInitialization) throw IllegalStateException("Can't get children count from INITIALIZATION event")
            return field
        }
        private set

    /**
     * Initialization event, on which the usual values are not known
     */
    constructor(key: String, childrenCount: Long) : this(key) {
        this.childrenCount = childrenCount
        isInitialization = true
    }

    constructor(
        key: String,
        value: T? = null,
        type: StoreEventType = StoreEventType.ADDED,
        className: String? = null
    ) {
        this.key = key
        this.value = value
        this.type = type
        this.className = className
    }

    override fun toString(): String {
        return String.format(
            "(key: %s | type: %s | class: %s)",
            if (isInitialization) "[INIT]" else key,
            type,
            if (isInitialization) "NULL" else value ?: "NULL"
        )
    }
}
