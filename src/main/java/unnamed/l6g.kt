/*
 * Holds two Float values and an optional T, defaulting to 1.0, 1500.0 and null, with equality and
 * hashing over all three.
 */
package unnamed

class l6g<T>(
    @JvmField val a: Float = 1.0f,
    @JvmField val b: Float = 1500.0f,
    @JvmField val c: T? = null,
) : v27<T> {
    override fun equals(other: Any?): Boolean =
        other is l6g<*> && other.a == a && other.b == b && other.c == c

    fun f(): Float = a

    fun g(): Float = b

    fun h(): T? = c

    override fun hashCode(): Int = ((c?.hashCode() ?: 0) * 31 + a.hashCode()) * 31 + b.hashCode()

    /**
     * c is converted through lr.a with the given converter, then passed to uvh together with a and
     * b.
     */
    override fun <V : AnimationVector> a(converter: veh<T, V>): uvh<V> =
        uvh(a, b, lr.a(converter, c))
}
