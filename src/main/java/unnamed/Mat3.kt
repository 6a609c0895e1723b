package unnamed

/**
 * A 3x3 matrix stored as a flat array of 9 floats.
 */
typealias Mat3 = FloatArray

/**
 * Creates a 3x3 matrix from the given 9 values.
 */
inline fun fromValues(
    v0: Float,
    v1: Float,
    v2: Float,
    v3: Float,
    v4: Float,
    v5: Float,
    v6: Float,
    v7: Float,
    v8: Float
): Mat3 {
    return wrap(
        floatArrayOf(
            v0, v1, v2,
            v3, v4, v5,
            v6, v7, v8
        )
    )
}

/**
 * Wraps the given float array as a [Mat3].
 * @param rowMajor A float array that holds the matrix data
 * @return The given array as a [Mat3]
 */
inline fun wrap(rowMajor: FloatArray): Mat3 = rowMajor

/**
 * Copies this matrix, returning the result as a new matrix that can be safely modified.
 */
inline fun Mat3.copy(): Mat3 = copyOf().let(::wrap)

/**
 * Access the matrix cell at the given [row] and [column].
 */
inline fun Mat3.getElement(row: Int, column: Int): Float {
    // Cells are stored row by row: row 1, column 2 reads index 1 * 3 + 2 = 5. setElement
    // uses the same formula.
    return get(row * 3 + column)
}

/**
 * Narrows to Float, so precision beyond Float is lost.
 */
inline fun Mat3.setElement(row: Int, column: Int, value: Double) = setElement(row, column, value.toFloat())

inline fun Mat3.setElement(row: Int, column: Int, value: Float) {
    set(row * 3 + column, value)
}
