/*
 * Defines a named key that merges two optional values through a pluggable combiner and, as a
 * property delegate, stores a value on a SemanticsPropertyReceiver.
 */
package unnamed

import kotlin.reflect.KProperty

class AccessibilityKey<T>(
    val name: String,
    // By default the first non-null value wins.
    private val combiner: (T?, T?) -> T? = { first, second -> first ?: second },
) {
    constructor(
        name: String,
        enabled: Boolean,
        combiner: (T?, T?) -> T?,
    ) : this(name, combiner) {
        this.enabled = enabled
    }

    constructor(name: String, enabled: Boolean) : this(name) {
        this.enabled = enabled
    }


    fun combine(first: T?, second: T?): T? = combiner(first, second)


    // Stays false unless a secondary constructor taking enabled sets it; the private setter blocks
    // any other writes.
    var enabled = false
        private set

    operator fun setValue(receiver: SemanticsPropertyReceiver, property: KProperty<*>, value: T?) =
        receiver.set(this, value)

    override fun toString(): String = "AccessibilityKey: $name"
}
