/*
 * A mutable 2D float vector whose operations change it in place rather than returning a new
 * instance.
 */
package unnamed

data class Vector(
    var x: Float = 0F,
    var y: Float = 0F
) {
    fun add(v: Vector) {
        x += v.x
        y += v.y
    }

    fun addScaled(v: Vector, factor: Float) {
        x += v.x * factor
        y += v.y * factor
    }

    fun scale(factor: Float) {
        x *= factor
        y *= factor
    }
}
