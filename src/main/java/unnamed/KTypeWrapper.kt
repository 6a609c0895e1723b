/*
 * Wraps a KType and delegates every KType member to it, but defines its own equality and hash
 * based on the wrapped type.
 */
package unnamed

import kotlin.reflect.KClass
import kotlin.reflect.KType

class KTypeWrapper(private val origin: KType) : KType by origin {

    override fun equals(other: Any?): Boolean {
        // Equal only to another wrapper with an equal origin, where both classifiers are KClass
        // instances with the same Java class; every other case gives false.
        if (other?.let { it as? KTypeWrapper }?.origin != this.origin) {
            return false
        }
        return classifier?.let {
            if (it is KClass<*>) {
                val otherClass = other?.let { it as? KType }?.classifier
                if (otherClass != null && otherClass is KClass<*>) {
                    return it.java == otherClass.java
                }
            }
            false
        } ?: false
    }

    override fun hashCode(): Int {
        return origin.hashCode()
    }

    override fun toString(): String {
        return "KTypeWrapper: $origin"
    }
}
