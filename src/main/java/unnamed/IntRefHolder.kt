/*
 * Mutable Int box whose toString shows the value and identity hash.
 */
package unnamed

class IntRefHolder(var value: Int = 0) {
    override fun toString(): String = "IntRef(element = $value)@"+hashCode().toString(16)
}
