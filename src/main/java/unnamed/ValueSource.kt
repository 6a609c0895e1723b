/*
 * Abstract source of values looked up by Key. toSource and toSharedSource copy the attributes into
 * a new mutable map, and differ only in the boolean they pass to Source. Key equality and hashing
 * use the name alone, so a new Key with the same name finds the same entry.
 */
package unnamed

abstract class ValueSource {
    abstract fun resolve(key: Key): Any?

    fun toSource(): Source = Source(getAttributes().toMutableMap(), false)
    fun toSharedSource(): ValueSource =
        Source(getAttributes().toMutableMap(), true)

    abstract fun getAttributes(): Map<Key, Any>

    abstract class ValueResult

    class Key(val name: String) {
        override fun equals(other: Any?) =
            if (other is Key) name == other.name else false

        override fun hashCode() = name.hashCode()
        override fun toString(): String {
            return name
        }
    }
}
