/*
 * Cache key whose equality also compares value when both sides have a non-blank value, and
 * compares key alone otherwise.
 */
package unnamed

class CacheKey(
    val key: String,
    val value: String?
) {
    override fun equals(other: Any?): Boolean {
        if (other is CacheKey) {
            return if (!value.isNullOrBlank() && !other.value.isNullOrBlank()) {
                (value == other.value &&
                        key == other.key)
            } else {
                key == other.key
            }
        }

        return false
    }

    /**
     * Hashing key alone keeps equal objects hashing equally, since both equals branches require
     * matching keys.
     */
    override fun hashCode(): Int {
        return key.hashCode()
    }
}
