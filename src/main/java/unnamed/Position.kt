/*
 * Represents a point as either absolute Float coordinates or relative Double coordinates.
 */
package unnamed

sealed class Position {
    data class Absolute(val x: Float, val y: Float) : Position()
    data class Relative(val x: Double, val y: Double) : Position()
}
