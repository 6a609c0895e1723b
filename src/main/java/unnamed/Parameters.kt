/*
 * Wraps an immutable string-keyed map whose raw values pass through parseObject whenever they are
 * read through get, toMap or iteration. Changes go through ParametersBuilder, which copies the
 * entries into a mutable map and builds a new instance from it.
 */
package unnamed

class Parameters private constructor(private val entries: Map<String, Any>) : Iterable<Pair<String, Any?>> {

    class ParametersBuilder constructor(parameters: Parameters) {

        val entries = parameters.entries.toMutableMap()

        fun build(): Parameters {
            return Parameters(entries.toImmutableMap())
        }

    }

    constructor() : this(emptyMap())

    companion object ParametersCompanion {
        val EMPTY = Parameters()
    }

    fun toMap(): Map<String, Any?> {
        return if (isEmpty()) emptyMap() else entries.mapValues { it.value.parseObject() }
    }

    fun toBuilder(): ParametersBuilder {
        return ParametersBuilder(this)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Parameters) return false

        // Equality and hashCode use the raw stored values, not the parsed ones.
        if (entries != other.entries) return false

        return true
    }

    override fun hashCode(): Int {
        return entries.hashCode()
    }

    fun isEmpty() = entries.isEmpty()

    /**
     * Each call parses every entry into a new list before iterating.
     */
    override fun iterator() = entries.map {
        val key = it.key
        val value = it.value.parseObject()
        key to value
    }.iterator()

    operator fun get(key: String): Any? {
        // A missing key passes null into parseObject.
        return entries[key].parseObject()
    }

    override fun toString(): String {
        return "Parameters(entries=$entries)"
    }

}
