/*
 * Equality policy that treats two values as equivalent when == returns true.
 */
package unnamed

public object StructuralEqualityPolicy : EqualityPolicy<Any?> {
    override fun equivalent(a: Any?, b: Any?): Boolean = a == b
    override fun toString(): String = "StructuralEqualityPolicy"
}
