/*
 * Size presets, each with a mass and a mass variance. Construction fails on zero mass.
 */
package unnamed

data class SizeSpec(
    val sizeInDp: Int,
    val mass: Float = 5f,
    val massVariance: Float = 0.2f
) {

    init {
        // require throws IllegalArgumentException, so SizeSpec(6, mass = 0f) fails to construct.
        require(mass != 0f) {
            "mass=$mass must be != 0"
        }
    }

    override fun toString(): String =
        "Size(sizeInDp=$sizeInDp, mass=$mass, massVariance=$massVariance)"

    companion object {
        val SMALL = SizeSpec(6, mass = 4f)
        val MEDIUM = SizeSpec(8)
        val LARGE = SizeSpec(10, mass = 6f)
    }
}
