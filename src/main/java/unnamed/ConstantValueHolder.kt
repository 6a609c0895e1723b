/*
 * Implements uxf by always returning the same AlexaLinkStatus from b. Equality and the hash code
 * depend only on that value.
 */
package unnamed

class ConstantValueHolder(
    private val value: AlexaLinkStatus
) : uxf {
    override suspend fun b(): AlexaLinkStatus = value

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is ConstantValueHolder && value == other.value
    }

    override fun hashCode(): Int = value.hashCode()
}
