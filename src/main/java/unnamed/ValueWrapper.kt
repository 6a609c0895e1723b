/*
 * A qualifier whose equality, hash code and printed form all come from its string alone, so two
 * wrappers with the same text are interchangeable.
 */
package unnamed

internal class ValueWrapper(override val value: String) : KoinQualifier {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is ValueWrapper) return false
        if (value != other.value) return false
        return true
    }

    override fun hashCode(): Int = value.hashCode()

    override fun toString(): String = value
}
