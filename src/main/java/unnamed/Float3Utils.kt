package unnamed

/**
 * Vectors are plain FloatArrays holding x, y, z at indices 0, 1, 2; the getters throw on shorter
 * arrays.
 */
object Float3Utils {
  /**
    * Creates a vector from the given x, y, z components
    */
  fun createVector3(x: Float, y: Float, z: Float): FloatArray {
    return validateVector(floatArrayOf(x, y, z))
  }

  fun validateVector(values: FloatArray): FloatArray {
    return values
  }

  /**
    * Gets the x component of a vector
    */
  fun getX(vector: FloatArray): Float = vector[0]

  /**
    * Gets the y component of a vector
    */
  fun getY(vector: FloatArray): Float = vector[1]

  /**
    * Gets the z component of a vector
    */
  fun getZ(vector: FloatArray): Float = vector[2]
}
