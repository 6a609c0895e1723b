/*
 * Holds immutable rotation settings with defaults. The empty companion object lets extensions be
 * declared on the type.
 */
package unnamed

data class Rotation(
    val enabled: Boolean = true,
    val speed: Float = 1f,
    val variance: Float = .5f,
    val multiplier2D: Float = 8f,
    val multiplier3D: Float = 1.5f,
) {
    companion object
}
